/*
 * Callbacks from the reset-password page to its host: submitting, resending a code of a given
 * type, and leaving the page.
 */
package com.torrelia.account

/**
 * Implemented by the activity that hosts ResetPasswordFragment.
 */
interface ResetPasswordListener {
    fun onSubmitPassword(account: String, password: String, confirmPassword: String)

    fun onResendCode(account: String, codeType: Int)

    fun onPageExit()
}
