package com.meldetro.bleach

import android.os.Looper
import com.torrora.android.sdk.http.SDKHttpUtils
import gameserver.GameServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Points the SDK at the stand-in game server and keeps what is printed (each UnitySendMessage).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    private val stdout = System.out
    private val printedBytes = ByteArrayOutputStream()

    @Before
    fun pointAtServer() {
        SDKHttpUtils.baseUrl = "http://localhost:$port"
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
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    companion object {
        val server = GameServer()
        val port = server.start(0)
    }
}
