/*
 * Tests the game-facing activity end to end: the start-up permission request and config loading,
 * login reporting, role reports, customer service, logout, the heartbeat and push messaging. Each
 * test starts the game screen through startGame. Most effects are checked through printed()
 * output, the game server's records or the user config stored by the support SDK, and server-side
 * effects are awaited with until because requests run off the main thread.
 */
package com.meldetro.bleach

import android.Manifest
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.torrelia.account.SdkConfigManager
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.firebase.HWMessagingService
import com.torrora.android.sdk.http.SDKHttpUtils
import net.aihelp.init.AIHelpSupport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class BleachActivityTest : SdkTest() {
    @Test
    fun startAsksPermissionAndLoadsConfig() {
        val activity = startGame().get()
        // initLog lists the init outcomes; with the server reachable the one entry is suc.
        assertEquals(listOf("suc"), initLog())
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertEquals("https://support.example/terms", SdkConfigManager.getAgreement()?.agreement)

        // With the server unreachable, a second start reports fail. The file written by the first
        // start is still there, and event j3u63y has still been printed only once across both
        // starts.
        SDKHttpUtils.baseUrl = "http://localhost:1"
        assertEquals(listOf("fail"), startGame().let { initLog() })
        assertTrue(File(activity.filesDir, "hzmiga").exists())
        // split(...).size - 1 counts occurrences: text holding the event once splits into two
        // parts, giving 1.
        assertEquals(1, printed().split("Adjust event j3u63y").size - 1)
    }

    @Test
    fun loginSendsUidAndTokenToUnityAndTracksNewUser() {
        val activity = startGame().get()
        val message = login(activity)
        val uid = server.tokens[SDKHttpUtils.token]!!.uid
        // The message is comma separated: the product code, a fixed 71004, the uid, the token,
        // then three empty fields.
        assertEquals("YOUR_QUICKGAME_PRODUCT_CODE,71004,$uid,${SDKHttpUtils.token},,,", message)
        assertEquals(1, printed().split("Adjust event n1gwqh").size - 1)

        // A second login is not a new user, so event n1gwqh stays at one.
        login(activity)
        assertEquals(1, printed().split("Adjust event n1gwqh").size - 1)
    }

    @Test
    fun roleReportReachesServerEventsAndSupport() {
        val activity = startGame().get()
        login(activity)
        val account = server.tokens[SDKHttpUtils.token]!!
        // One report leaves the server holding two role entries; the test reads the server name
        // from the second and the uid from the first.
        activity.updateUserInfo("1001,Ann,s1,Server One,12,1700000000,3,EnterGame,50,Guild")
        until { account.roles.size() == 2 }
        assertEquals("Server One", account.roles[1].asJsonObject["serverName"].asString)
        assertEquals(account.uid, account.roles[0].asJsonObject["uid"].asString)
        // The same report sets the support SDK user: the name, the whole report string as tags,
        // and the last field as guildName in custom data.
        assertEquals("Ann", AIHelpSupport.userConfig.userName)
        assertEquals("1001,Ann,s1,Server One,12,1700000000,3,EnterGame,50,Guild", AIHelpSupport.userConfig.userTags)
        assertEquals("Guild", JSONObject(AIHelpSupport.userConfig.customData).getString("guildName"))

        val events = mapOf("CreateRole" to "o7ky85", "FirstPay" to "a767bg", "OverNewbieTask" to "okcw3e",
            "HotWatchFront" to "tt5x6a", "AfterHotWatch" to "n6y9kz")
        // Each event type in the eighth field prints its own event, with the last field left
        // empty.
        for ((type, event) in events) {
            activity.updateUserInfo("1001,Ann,s1,Server One,12,1700000000,3,$type,50,")
            assertTrue(type, printed().contains("Adjust event $event"))
        }
    }

    @Test
    fun customerServiceShowsEntrance() {
        startGame().get().OpenGameService("any")
        assertEquals("ZEG001", AIHelpSupport.shown)
    }

    @Test
    fun logoutEndsSessionAndResetsSupportUser() {
        val activity = startGame().get()
        login(activity)
        activity.updateUserInfo("1001,Ann,s1,Server One,12,1700000000,3,EnterGame,50,Guild")
        activity.cllLogout()
        assertTrue(printed().contains("SDKInterface.onLogout: "))
        // Logout clears the token and the support SDK's user config.
        assertEquals("", SDKHttpUtils.token)
        assertNull(AIHelpSupport.userConfig)
    }

    @Test
    fun heartbeatFollowsLifecycleAndSession() {
        val controller = startGame()
        login(controller.get())
        val account = server.tokens[SDKHttpUtils.token]!!
        val looper = shadowOf(Looper.getMainLooper())
        // One minute of looper time fires one heartbeat; the test waits for the server's count
        // because the request runs on a worker thread.
        looper.idleFor(Duration.ofMinutes(1))
        until { account.heartbeats == 1 }

        // A minute spent paused adds no beat, and a minute after resume adds exactly one.
        controller.pause()
        looper.idleFor(Duration.ofMinutes(1))
        controller.resume()
        looper.idleFor(Duration.ofMinutes(1))
        until { account.heartbeats == 2 }

        // After logout two more minutes add no beat; the sleep gives any stray request time to
        // land before the count is checked.
        controller.get().cllLogout()
        looper.idleFor(Duration.ofMinutes(2))
        Thread.sleep(200)
        assertEquals(2, account.heartbeats)
    }

    @Test
    fun pushTokenFailureAndServiceMessagesReachCallback() {
        val activity = startGame().get()
        // The start-up token request fails in this test setup, and the failure is printed.
        assertTrue(printed().contains("SDKInterface.LuaLogError: onGetToken 失败 "))

        val service = Robolectric.setupService(HWMessagingService::class.java)
        // A token refresh through the service reaches the callback set at start-up, which prints
        // it.
        service.onNewToken("token-2")
        assertTrue(printed().contains("onNewToken token = token-2"))

        val received = mutableListOf<String?>()
        // A new callback replaces the shared one, so the next message reaches only it.
        QuickGameManager.setFirbMsgCallback(activity, object : HWFirebaseCallback {
            override fun onGetToken(isSuccess: Boolean, token: String?) {}
            override fun onNewToken(token: String) {}
            override fun onMessageReceived(remoteMessage: RemoteMessage) {
                received.add(remoteMessage.data["text"])
            }
        })
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("text", "hello") }))
        assertEquals(listOf("hello"), received)
    }
}
