/*
 * Keeps one callback in a companion field shared by every instance, so the messaging service,
 * which the system creates itself, can reach it.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Asks Firebase Messaging for the push token; HWMessagingService hands later tokens and messages
 * to the same callback.
 */
class HWFirebaseManager {
    fun setCallback(callback: HWFirebaseCallback) {
        // Stored before the token request, so a refresh that arrives meanwhile still finds it; a
        // later call replaces it everywhere.
        HWFirebaseManager.callback = callback
        try {
            // On failure the second argument carries the exception message, which may be null, not
            // a token.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) callback.onGetToken(true, task.result) else callback.onGetToken(false, task.exception?.message)
            }
        } catch (e: IllegalStateException) {
            // Firebase is not set up for this app
            callback.onGetToken(false, e.message)
        }
    }

    companion object {
        var callback: HWFirebaseCallback? = null
    }
}
