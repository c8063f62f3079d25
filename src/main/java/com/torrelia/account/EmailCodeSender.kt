package com.torrelia.account

import android.util.Log
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

/**
 * Asks the server to mail a verification code. The reply's data carries the key of the request.
 */
object EmailCodeSender {
    private var lastEmail: String? = null
    private var lastCodeType = 0

    fun send(email: String, codeType: Int, callback: HttpCallback<JSONObject>) {
        lastEmail = email
        lastCodeType = codeType
        SDKHttpUtils.post("/v1/user/sendCode", mapOf("email" to email, "codeType" to codeType.toString()), callback)
    }

    /**
     * Sends the last requested code again; does nothing when none was requested.
     */
    fun sendCode() {
        val email = lastEmail ?: return
        send(email, lastCodeType, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d("GSEmailCodeSender", "code sent again to $email")
            }

            override fun onFailed(error: ApiError) {
                Log.w("GSEmailCodeSender", error.errorMessage())
            }
        })
    }
}
