/*
 * Posts a password change and reports success or a message to a weakly held view; results that
 * arrive after the view is gone are dropped.
 */
package com.sdkcore.account

import com.torrelia.account.ApiError
import com.torrelia.account.BasePresenter
import com.torrelia.account.HttpCallback
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

class ChangePwdPresenter(view: View) : BasePresenter<ChangePwdPresenter.View>(view) {
    interface View {
        fun onChangeSuccess()

        fun onError(errorMessage: String)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        SDKHttpUtils.post("/v1/user/changePassword", mapOf("oldPassword" to oldPassword, "newPassword" to newPassword),
            object : HttpCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    getView()?.onChangeSuccess()
                }

                override fun onFailed(error: ApiError) {
                    // errorMessage() falls back to "error <code>" when the server sent no message,
                    // so the view always gets text.
                    getView()?.onError(error.errorMessage())
                }
            })
    }
}
