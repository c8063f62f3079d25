/*
 * Collects a new password and its confirmation for accountName, and hands them, along with
 * resend-code requests, to the attached activity when it implements ResetPasswordListener. A
 * 60-second countdown starts when the view is created and again on each resend; it shows the
 * seconds left on the resend button and makes it unclickable until the countdown finishes. onStop
 * and onDestroy cancel the timer, and onStop also returns the button to its clickable resend
 * state.
 */
package com.torrelia.account

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.GoogleBillingManager
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    private var inputHelper: PasswordInputHelper? = null
    private var resendButton: TextView? = null
    /**
     * Set only in onAttach when the context implements ResetPasswordListener; otherwise every
     * callback is skipped without notice.
     */
    private var listenerRef: WeakReference<ResetPasswordListener>? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Empty until setAccountName is called; it is sent with each submit and resend.
     */
    private var accountName: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        initViews(view)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            listenerRef = WeakReference(context)
        }
    }

    private fun initViews(rootView: View) {
        resendButton = rootView.findViewById(R.id.tv_code_resend)
        inputHelper = PasswordInputHelper(requireActivity(), rootView)
        rootView.findViewById<View?>(R.id.ib_exit)?.setOnClickListener {
            onBackPressed()
        }
        rootView.findViewById<TextView?>(R.id.tv_submit)?.setOnClickListener {
            val password = inputHelper?.getPassword() ?: ""
            val confirm = inputHelper?.getConfirmPassword() ?: ""

            // Submit does nothing unless both fields are non-empty, and the two values are not
            // compared here.
            if ("" != password && "" != confirm) {
                listenerRef?.get()?.onSubmitPassword(accountName, password, confirm)
            }
        }
        resendButton?.setOnClickListener {
            listenerRef?.get()?.onResendCode(accountName, 4)
            startCountDown()
        }

        startCountDown()

        // Either the logo or the title is shown, depending on the configuration
        val logo = rootView.findViewById<View?>(R.id.iv_login_logo)
        val title = rootView.findViewById<View?>(R.id.tv_title)
        logo?.visibility = if (AppConfigHolder.getConfig().showLogo) View.VISIBLE else View.GONE
        title?.visibility = if (AppConfigHolder.getConfig().showLogo) View.GONE else View.VISIBLE

    }

    private fun startCountDown() {
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // Each call replaces countDownTimer with a new 60000 ms timer that ticks every 1000 ms.
        countDownTimer =
            object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    resendButton?.setClickable(false)
                    // Shows whole seconds remaining; for example, 59999 ms left gives 59s because
                    // the division truncates.
                    resendButton?.setText("${millisUntilFinished / 1000}s")
                }
                override fun onFinish() {
                    resendButton?.text =
                        GoogleBillingManager.getInstance().context.getString(R.string.gs_common_btn_resend_code)
                    resendButton?.isClickable = true
                    resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
                }
            }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        inputHelper?.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling keeps onFinish from running, so the button is reset here by hand.
        countDownTimer?.cancel()
        resendButton?.text =
            GoogleBillingManager.getInstance().getContext().getString(R.string.gs_common_btn_resend_code)
        resendButton?.setClickable(true)
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    fun setAccountName(accountName: String) {
        this.accountName = accountName
    }

    /**
     * Also used by the exit button; it returns true after telling the listener the page is
     * exiting.
     */
    override fun onBackPressed(): Boolean {
        listenerRef?.get()?.onPageExit()
        countDownTimer?.cancel()
        return true
    }
}
