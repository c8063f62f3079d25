/*
 * Drives BleachActivity under Robolectric from a script, turning each script line into a call on
 * one of its public methods and printing any result. settle() follows setup and every call, so
 * main-looper callbacks run before the next line is read.
 */
package com.meldetro.bleach

import android.os.Looper
import com.torrora.android.sdk.http.SDKHttpUtils
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Plays Unity's part: starts BleachActivity against the stand-in game server (one of its own,
 * unless -Dsdk.server names one), then makes the calls that the file named by -Dcalls holds, one
 * a line: a method of BleachActivity and its one string argument if it takes one. What each call
 * returns is printed, as is the log; the Unity stand-in prints each UnitySendMessage.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    /**
     * Forty rounds of idling the main looper and then sleeping 25 ms give other threads at least a
     * second to post work, which the next idle then runs.
     */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        if (System.getProperty("sdk.server") == null) {
            SDKHttpUtils.baseUrl = "http://localhost:" + GameServer().start(0)
        }
        val activity = Robolectric.buildActivity(BleachActivity::class.java).setup().get()
        settle()
        for (line in File(System.getProperty("calls", "calls.txt")).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            // For "setName a b" the name is "setName" and the single string argument is "a b"; a
            // line with no space calls a method with no parameters.
            val name = line.substringBefore(' ')
            val args = if (' ' in line) arrayOf<Any>(line.substringAfter(' ')) else arrayOf()
            // If no public method has that name and argument count, this throws and ends the run.
            val method = BleachActivity::class.java.methods.first { it.name == name && it.parameterCount == args.size }
            println("> $line")
            val result = method.invoke(activity, *args)
            if (method.returnType != Void.TYPE) println("< $name returns $result")
            settle()
        }
    }
}
