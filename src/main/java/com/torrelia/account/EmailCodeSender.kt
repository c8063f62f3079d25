/*
 * Posts an email and a numeric code type to the send-code endpoint, sending the type as decimal
 * text (3 becomes "3"), and hands the raw reply to the callback.
 */
package com.torrelia.account

import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

/**
 * Asks the server to mail a verification code. The reply's data carries the key of the request.
 */
object EmailCodeSender {
    fun send(email: String, codeType: Int, callback: HttpCallback<JSONObject>) {
        SDKHttpUtils.post("/v1/user/sendCode", mapOf("email" to email, "codeType" to codeType.toString()), callback)
    }
}
