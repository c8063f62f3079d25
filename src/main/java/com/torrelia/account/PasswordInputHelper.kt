/*
 * Reads and checks the two password fields, and shows toasts through a weakly held activity so the
 * helper never keeps the page alive.
 */
package com.torrelia.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

/**
 * The password and confirm fields of hw_fragment_resetpassword_reset. Each getter answers the
 * valid text, else toasts and answers "".
 */
class PasswordInputHelper(activity: Activity, rootView: View) {
    private val activityRef = WeakReference(activity)
    private val passwordInput: EditText? = rootView.findViewById(R.id.et_password)
    private val confirmInput: EditText? = rootView.findViewById(R.id.et_confirm_password)

    fun getPassword() = validText(passwordInput)

    fun getConfirmPassword() = validText(confirmInput)

    /**
     * Puts the cursor in the password field when the page shows.
     */
    fun onStart() {
        passwordInput?.requestFocus()
    }

    private fun validText(input: EditText?): String {
        // A missing field yields the text "null", which fails the six-character minimum, so it
        // also ends in a toast and "".
        val text = input?.text.toString()
        if (InputValidator.isValidPassword(text)) {
            return text
        }
        // Each rejected getter shows its own toast, and no toast appears once the activity is
        // gone.
        ToastHelper.show(activityRef.get(), R.string.gs_common_error_password_invalid)
        return ""
    }
}
