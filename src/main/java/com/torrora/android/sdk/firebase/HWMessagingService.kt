/*
 * Passes each token refresh and push message to the callback HWFirebaseManager holds; when none
 * has been set, both are dropped without any error.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class HWMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        HWFirebaseManager.callback?.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        HWFirebaseManager.callback?.onMessageReceived(remoteMessage)
    }
}
