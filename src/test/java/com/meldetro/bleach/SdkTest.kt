/*
 * Base class for Robolectric tests that run the game's activity against a local GameServer and
 * inspect what gets printed. The server is started once on a free port. Before each test, the SDK
 * is pointed at that server, its token is cleared, and System.out is copied into a buffer; after
 * each test the real stream is restored. until runs the main looper while replies arrive, and the
 * other helpers build on it.
 */
package com.meldetro.bleach

import android.os.Looper
import com.torrora.android.sdk.http.SDKHttpUtils
import gameserver.GameServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Points the SDK at the stand-in game server and keeps what is printed (each UnitySendMessage).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * Kept so that restoreOut can put it back and the copy still echoes to the console; JUnit
     * makes a new instance per test, so printedBytes starts empty each time.
     */
    private val stdout = System.out
    private val printedBytes = ByteArrayOutputStream()

    @Before
    fun pointAtServer() {
        SDKHttpUtils.baseUrl = "http://localhost:$port"
        // Cleared so that a token from an earlier test's login is not reused.
        SDKHttpUtils.token = ""
        // Every byte goes to both the console and the buffer, and autoflush makes each println
        // reach the buffer at once.
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) {
                stdout.write(b)
                printedBytes.write(b)
            }
        }, true, "UTF-8"))
    }

    @After
    fun restoreOut() = System.setOut(stdout)

    fun printed() = printedBytes.toString("UTF-8")

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    fun until(condition: () -> Boolean) {
        // Allows 10 seconds; the condition is checked before each idle, so one that already holds
        // returns at once, and a timeout throws IllegalStateException.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun initLog() = ShadowLog.getLogsForTag("init").map { it.msg }

    /** Starts the game's activity and waits for the SDK's init to answer. */
    fun startGame(): ActivityController<BleachActivity> {
        // Cleared so that an init log from an earlier start cannot satisfy the wait at once.
        ShadowLog.clear()
        val controller = Robolectric.buildActivity(BleachActivity::class.java).setup()
        until { initLog().isNotEmpty() }
        return controller
    }

    /** Logs in through the game, as Unity does; answers the message that Unity got. */
    fun login(activity: BleachActivity): String {
        // Split size is the number of occurrences plus one: after one earlier login it is 2, and
        // the wait below ends at 3.
        val before = printed().split("onLoginSuccess").size
        activity.callLogin()
        until { printed().split("onLoginSuccess").size > before }
        // Takes the rest of the line after the last marker, so the result is the newest login's
        // message.
        return printed().substringAfterLast("SDKInterface.onLoginSuccess: ").lines()[0]
    }

    /** Runs block with one value of the server's product config changed and loaded by init. */
    fun withProductConfig(key: String, value: Any, block: () -> Unit) {
        // This is the live object; the config path hands out a deep copy per request, so the edit
        // shows in the next init.
        val config = server.data.getAsJsonObject("productConfig")
        val saved = config.get(key)
        config.add(key, com.google.gson.Gson().toJsonTree(value))
        try {
            startGame()
            block()
        } finally {
            // Runs even if block throws, so later tests see the loaded value again.
            config.add(key, saved)
        }
    }

    companion object {
        val server = GameServer()
        /**
         * Port 0 lets the system choose a free port, and start returns the one actually bound.
         */
        val port = server.start(0)
    }
}
