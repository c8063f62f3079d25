/*
 * Short toasts that are skipped for a null context or a null or empty message; the resource form
 * resolves its string through the same context.
 */
package com.torrelia.account

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun show(context: Context?, message: String?) {
        if (context != null && !message.isNullOrEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun show(context: Context?, resId: Int) {
        context?.let { show(it, it.getString(resId)) }
    }
}
