/*
 * Holds the player's role and server details as strings, each empty until set.
 */
package com.torrora.android.sdk.bean

class QGRoleInfo {
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var serverId: String = ""
    var serverName: String = ""
    var vipLevel: String = ""
}
