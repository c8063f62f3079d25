/*
 * Builds the first email-change page. A valid new email is sent a code of type 3, and the key in
 * the reply moves the host activity to step 2.
 */
package com.sdkcore.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.torrelia.account.ApiError
import com.torrelia.account.BaseFragment
import com.torrelia.account.EmailCodeSender
import com.torrelia.account.HttpCallback
import com.torrelia.account.InputValidator
import com.torrelia.account.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import org.json.JSONObject

/**
 * Step 1 of changing the bound email: the new email gets a mailed code, then step 2 shows.
 */
class MainFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.qg_fragment_email_main, container, false)
        val emailInput = rootView.findViewById<EditText>(R.id.et_email)
        rootView.findViewById<View>(R.id.btn_send_code).setOnClickListener(ThrottledClickListener {
            val email = emailInput.text.toString()
            // An invalid address stops here with a toast, before any request is made.
            if (!InputValidator.isValidEmail(email)) {
                ToastHelper.show(activity, R.string.gs_common_error_email_invalid)
                return@ThrottledClickListener
            }
            EmailCodeSender.send(email, 3, object : HttpCallback<JSONObject> {
                // With org.json, a reply without data passes a null key, and data without a key
                // passes an empty one. If the host is not an EmailBindChangeActivity, or the
                // fragment is detached, success does nothing.
                override fun onSuccess(result: JSONObject) {
                    (activity as? EmailBindChangeActivity)?.showStep(2, email, result.optJSONObject("data")?.optString("key"))
                }

                // A failure without a message shows no toast.
                override fun onFailed(error: ApiError) = ToastHelper.show(activity, error.message)
            })
        })
        return rootView
    }
}
