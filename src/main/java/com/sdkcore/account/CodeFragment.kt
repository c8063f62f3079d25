/*
 * Builds the second email-change page. It shows the email passed in, checks the typed code, and
 * posts the email, the code and the earlier key; on success it closes the host activity with
 * RESULT_OK.
 */
package com.sdkcore.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torrelia.account.ApiError
import com.torrelia.account.BaseFragment
import com.torrelia.account.HttpCallback
import com.torrelia.account.InputValidator
import com.torrelia.account.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

/**
 * Step 2 of changing the bound email: the mailed code and the key of step 1 change it.
 */
class CodeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.qg_fragment_email_code, container, false)
        val email = arguments?.getString("email") ?: ""
        rootView.findViewById<TextView>(R.id.tv_email).text = email
        val codeInput = rootView.findViewById<EditText>(R.id.et_code)
        // The throttle keeps a double tap from sending the change twice within a second.
        rootView.findViewById<View>(R.id.btn_submit).setOnClickListener(ThrottledClickListener {
            val code = codeInput.text.toString()
            // Only a six-digit code reaches the network; anything else shows a toast and stops
            // here.
            if (!InputValidator.isValidCode(code)) {
                ToastHelper.show(activity, R.string.gs_common_error_code_invalid)
                return@ThrottledClickListener
            }
            // The earlier key is read from the argument stored under "code", not "key"; if that
            // argument is missing, an empty string is sent.
            val params = mapOf("email" to email, "code" to code, "key" to (arguments?.getString("code") ?: ""))
            SDKHttpUtils.post("/v1/user/changeEmail", params, object : HttpCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }

                // ToastHelper shows nothing when the error has no message.
                override fun onFailed(error: ApiError) = ToastHelper.show(activity, error.message)
            })
        })
        return rootView
    }
}
