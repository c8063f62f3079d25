/*
 * Lets the user bind an email by entering email, code and password, while a presenter does the
 * request and calls back into the View methods here. initViews builds a CredentialFormView over
 * the whole window and wires the send-code and submit buttons. Each press checks its fields, shows
 * a loading indicator and calls the presenter, and each callback first dismisses that indicator.
 * Success stores the bound flag and finishes with OK, and the back button finishes with fail.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrelia.account.ApiError
import com.sdkcore.account.BindEmailPresenter
import com.sdkcore.account.BindFailedRegistry
import com.torrelia.account.CredentialFormView
import com.sdkcore.account.DialogHelper
import com.sdkcore.account.MessageDialog
import com.torrelia.account.SdkConfigManager
import com.sdkcore.account.ThrottledClickListener
import com.torrelia.account.ToastHelper

class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.View {

    private var bindForm: CredentialFormView? = null

    override fun onBindSuccess() {
        dismissLoading()
        ToastHelper.show(this, getString(R.string.sdk_bind_success))
        // The finally block closes the screen with OK even if storing the bound flag throws.
        try {
            SdkConfigManager.setEmailBound(true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finishWithOK()
        }
    }

    override fun onBindError(error: ApiError) {
        dismissLoading()
        try {
            // The registered failure listener, if any, hears of each bind error before the user
            // sees it; code 40045 gets a warning dialog, and any other code gets a toast of its
            // message.
            BindFailedRegistry.getListener()?.onFailed(error.code, error.message)
            if (error.code == 40045) {
                DialogHelper.showDialog(
                    this,
                    getString(R.string.gs_common_title_warning),
                    getString(R.string.hw_accountCenter_email_band),
                    null
                )
            } else {
                ToastHelper.show(this, error.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSendCodeSuccess() {
        dismissLoading()
        // Starts the form's resend countdown with 60, then confirms the send in a dialog.
        bindForm?.startCountdown(60)
        MessageDialog.newInstance().show(
            supportFragmentManager,
            getString(R.string.gs_common_msg_send_code_successful)
        )
    }

    override fun onSendCodeError(errorMessage: String) {
        dismissLoading()
        try {
            ToastHelper.show(this, errorMessage)
            bindForm?.resetSendCodeButton()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestCode() {
        val email = bindForm?.getEmail()
        // TextUtils.isEmpty is true for null as well as an empty string, so the email!! below
        // cannot throw.
        if (TextUtils.isEmpty(email)) return
        showLoading("")
        presenter.sendCode(email!!, 2)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    private fun initViews() {
        val rootView = window.decorView
        bindForm = CredentialFormView(this, rootView)

        val codeLayout = findViewById<View>(R.id.ll_code)
        // With closeBdMailVerify set, the code row is hidden and the keyboard's next step jumps
        // from the email field straight to the password field.
        if (SdkConfigManager.getInstance().getProductConfig().closeBdMailVerify) {
            codeLayout.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }

        bindForm?.setSubmitListener(ThrottledClickListener {
            val email = bindForm?.getEmail()
            // Fields are checked in the order email, code, password; the first empty one ends the
            // click with no message and no request.
            if (TextUtils.isEmpty(email)) return@ThrottledClickListener
            val code = bindForm?.getCode()
            if (TextUtils.isEmpty(code)) return@ThrottledClickListener
            val password = bindForm?.password
            if (TextUtils.isEmpty(password)) return@ThrottledClickListener
            showLoading(getString(R.string.qg_msg_committing))
            presenter.bindEmail(email!!, code!!, password!!)
        })

        bindForm?.setSendCodeListener(ThrottledClickListener { requestCode() })

        findViewById<View>(R.id.ib_back).setOnClickListener { finishWithFail() }
    }

    override fun createPresenter(): BindEmailPresenter = BindEmailPresenter(this)

    companion object {
        // @JvmStatic lets Java callers write BindEmailActivity.launch(activity) without going
        // through Companion.
        @JvmStatic
        fun launch(activity: Activity) {
            // 507 is the request code for the bind-email result
            activity.startActivityForResult(
                Intent(activity, BindEmailActivity::class.java),
                507
            )
        }
    }
}
