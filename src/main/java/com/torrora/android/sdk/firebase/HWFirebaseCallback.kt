/*
 * Receives the outcome of the push token request, later token refreshes and incoming push
 * messages.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onGetToken(isSuccess: Boolean, token: String?)

    fun onNewToken(token: String)

    fun onMessageReceived(remoteMessage: RemoteMessage)
}
