/*
 * A single slot for the email-binding failure listener: setListener replaces any earlier one, and
 * null clears it.
 */
package com.sdkcore.account

/**
 * Holds the listener that a caller of the SDK sets to hear of a failed email binding.
 */
object BindFailedRegistry {
    interface Listener {
        fun onFailed(code: Int, message: String?)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener() = listener
}
