/*
 * Regex.matches tests the whole string, and null always fails; isValid runs the same check as
 * isValidPassword.
 */
package com.torrelia.account

/**
 * An email address; a password of 6 to 20 visible ASCII characters; a code of 6 digits.
 */
object InputValidator {
    private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    /**
     * The range excludes the space character, so "abc 123" fails while "abc!123" passes.
     */
    private val PASSWORD = Regex("[\\x21-\\x7e]{6,20}")
    private val CODE = Regex("\\d{6}")

    fun isValidEmail(email: String?) = email != null && EMAIL.matches(email)

    fun isValidPassword(password: String?) = password != null && PASSWORD.matches(password)

    fun isValidCode(code: String?) = code != null && CODE.matches(code)

    fun isValid(password: String?) = isValidPassword(password)
}
