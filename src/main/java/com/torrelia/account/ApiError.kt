/*
 * errorMessage() never answers null: code 500 with no message gives "error 500".
 */
package com.torrelia.account

/**
 * A failed request: the server's error code and message, or -1 and the cause when the server
 * could not be reached.
 */
class ApiError(val code: Int, val message: String?) {
    fun errorMessage(): String = message ?: "error $code"
}
