package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.sdkcore.account.CodeFragment
import com.sdkcore.account.MainFragment

class EmailBindChangeActivity : BaseActivity() {

    private var currentFragment: Fragment? = null
    /**
     * Each fragment is created once per activity and reused on every step. Showing step 2 again
     * overwrites the arguments of the same CodeFragment.
     */
    private val mainFragment: MainFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MainFragment() }
    private val codeFragment: CodeFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CodeFragment() }

    /**
     * Step 1 shows the main fragment and step 2 the code fragment. Any other stepCode is ignored.
     */
    fun showStep(stepCode: Int, email: String?, key: String?) {
        val fragment: Fragment = when (stepCode) {
            1 -> mainFragment
            2 -> codeFragment.apply {
                arguments = Bundle().apply {
                    putString("email", email)
                    // The key parameter is stored under the "code" argument name.
                    putString("code", key)
                }
            }
            else -> return
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Every step after the first is pushed on the back stack, so back returns to the previous
        // step, and back on the first step closes the screen.
        if (supportFragmentManager.findFragmentById(R.id.qg_main_content) != null) transaction.addToBackStack(null)
        try {
            // The commit is allowed after state is saved, at the cost of possibly losing the
            // transaction. Failures are only logged.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex " + e.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // A recreated activity gets its steps back from the saved state.
        if (savedInstanceState == null) showFragment(mainFragment)
    }

    companion object {
        fun launch(activity: Activity) {
            // 508 is the request code for the email change result
            activity.startActivityForResult(
                Intent(activity, EmailBindChangeActivity::class.java),
                508
            )
        }
    }
}
