/*
 * Binds an email using a mailed code and a password, and reports the outcome to a weakly held
 * view. The View interface also routes the base class's code-sending callbacks to its own
 * send-code methods.
 */
package com.sdkcore.account

import com.torrelia.account.ApiError
import com.torrelia.account.BaseEmailPresenter
import com.torrelia.account.HttpCallback
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

class BindEmailPresenter(view: View) : BaseEmailPresenter<BindEmailPresenter.View>(view) {
    interface View : BaseEmailPresenter.EmailCodeView {
        fun onBindSuccess()

        fun onBindError(error: ApiError)

        fun onSendCodeSuccess()

        fun onSendCodeError(errorMessage: String)

        override fun onCodeSent(email: String?, codeType: Int) = onSendCodeSuccess()

        /**
         * The code type is dropped, and a null failure message reaches onSendCodeError as an empty
         * string.
         */
        override fun onCodeFailed(email: String?, codeType: Int, message: String?) = onSendCodeError(message ?: "")
    }

    fun bindEmail(email: String, code: String, password: String) {
        SDKHttpUtils.post("/v1/user/bindEmail", mapOf("email" to email, "code" to code, "password" to password),
            object : HttpCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // If the view has been collected, getView() is null and the result is silently
                    // dropped.
                    getView()?.onBindSuccess()
                }

                override fun onFailed(error: ApiError) {
                    getView()?.onBindError(error)
                }
            })
    }
}
