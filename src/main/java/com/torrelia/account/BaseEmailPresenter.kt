/*
 * Asks EmailCodeSender to send a code to the given email and reports the result to the attached
 * view. The view gets back the same email and code type it asked for, so it can tell requests
 * apart.
 */
package com.torrelia.account

import org.json.JSONObject

abstract class BaseEmailPresenter<V : BaseEmailPresenter.EmailCodeView>(view: V) :
    BasePresenter<V>(view) {
    interface EmailCodeView {
        fun onCodeSent(email: String?, codeType: Int)

        fun onCodeFailed(email: String?, codeType: Int, message: String?)
    }

    fun sendCode(email: String, codeType: Int) {
        EmailCodeSender.send(email, codeType, object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // If getView() returns null at that point, the result is dropped without notice.
                getView()?.onCodeSent(email, codeType)
            }

            override fun onFailed(error: ApiError) {
                getView()?.onCodeFailed(email, codeType, error.message)
            }
        })
    }
}
