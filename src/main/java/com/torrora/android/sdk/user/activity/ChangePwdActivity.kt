/*
 * Lets the user change a password through two masked fields and a submit button that checks both
 * values before asking the presenter to make the change. Each field has an eye icon that shows or
 * hides its text. The presenter reports back through onChangeSuccess or onError, and both dismiss
 * the loading indicator that submit showed. Success is shown in a dialog whose confirm button
 * closes the screen and then tells GoogleBillingManager that the password changed.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.GoogleBillingManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdkcore.account.ChangePwdPresenter
import com.torrelia.account.InputValidator
import com.sdkcore.account.MessageDialog
import com.torrelia.account.TextInputFilters
import com.torrelia.account.ToastHelper

class ChangePwdActivity : MvpBaseActivity<ChangePwdPresenter>(), ChangePwdPresenter.View {

    private var newPwdEdit: EditText? = null
    private var oldPwdEdit: EditText? = null
    private var submitButton: TextView? = null
    private var newEyeIcon: ImageView? = null
    private var oldEyeIcon: ImageView? = null

    override fun onChangeSuccess() {
        dismissLoading()
        MessageDialog.newInstance().show(
            supportFragmentManager,
            getString(R.string.gs_common_msg_success),
            object : MessageDialog.Callback {
                override fun onConfirm() {
                    finish()
                    // finish only schedules the close, so the activity is still a usable reference
                    // for the billing manager call made right after it.
                    GoogleBillingManager.getInstance()
                        .onPasswordChanged(this@ChangePwdActivity)
                }
            }
        )
    }

    override fun onError(errorMessage: String) {
        dismissLoading()
        ToastHelper.show(this, errorMessage)
    }

    fun initViews() {
        newPwdEdit = findViewById(R.id.et_new_pw)
        oldPwdEdit = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newEyeIcon = findViewById(R.id.iv_password_eye_new)
        oldEyeIcon = findViewById(R.id.iv_password_eye_old)

        newEyeIcon?.setOnClickListener {
            // This is an identity check against the shared HideReturnsTransformationMethod
            // instance. Anything else, including the default password mask, counts as hidden, so a
            // tap reveals the text and shows the open-eye icon, and a second tap masks it again.
            if (newPwdEdit?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
                newPwdEdit?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                // Puts the cursor back at the end of the text after the display mode changes; the
                // 0 covers a null field or null text.
                newPwdEdit?.setSelection(newPwdEdit?.getText()?.length ?: 0)
                newEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                newPwdEdit?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                newPwdEdit?.setSelection(newPwdEdit?.getText()?.length ?: 0)
                newEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        // Same show/hide toggle as above, for the old-password field and its own icon.
        oldEyeIcon?.setOnClickListener {
            if (oldPwdEdit?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
                oldPwdEdit?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                oldPwdEdit?.setSelection(oldPwdEdit?.getText()?.length ?: 0)
                oldEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                oldPwdEdit?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                oldPwdEdit?.setSelection(oldPwdEdit?.getText()?.length ?: 0)
                oldEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        // View.setOnClickListener on the next line makes the button clickable again, so taps still
        // reach the checks below.
        submitButton?.setClickable(false)
        submitButton?.setOnClickListener {
            val newPwd = newPwdEdit?.getText().toString()
            val oldPwd = oldPwdEdit?.getText().toString()

            // Both values must pass InputValidator before they are compared. For example, if old
            // "abc123" and new "abc123" both pass, they then stop at the equality toast, so no
            // request is sent.
            if (!InputValidator.isValid(oldPwd) || !InputValidator.isValid(newPwd)) {
                ToastHelper.show(this@ChangePwdActivity, R.string.gs_common_error_password_invalid)
            } else if (newPwd == oldPwd) {
                ToastHelper.show(this@ChangePwdActivity, R.string.hw_changePassword_can_not_equal)
            } else {
                showLoading("")
                presenter.changePassword(oldPwd, newPwd)
            }
        }

        // Each field rejects characters blocked by noChineseFilter and caps typed input at 20
        // characters.
        newPwdEdit?.setFilters(
            arrayOf<InputFilter>(TextInputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        )
        oldPwdEdit?.setFilters(
            arrayOf<InputFilter>(TextInputFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        )

        findViewById<View>(R.id.ib_exit)?.setOnClickListener { finish() }
    }

    override fun createPresenter(): ChangePwdPresenter = ChangePwdPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            // Opened with plain startActivity, so no result code comes back to the caller.
            activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }
}
