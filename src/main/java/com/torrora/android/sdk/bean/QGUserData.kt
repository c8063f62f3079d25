/*
 * Holds a login's uid and token; a fresh instance counts as a guest.
 */
package com.torrora.android.sdk.bean

class QGUserData {
    var uid: String = ""
    var token: String = ""
    var isGuest: Boolean = true
    var openType: String = ""
    var isNewUser: Boolean = false
}
