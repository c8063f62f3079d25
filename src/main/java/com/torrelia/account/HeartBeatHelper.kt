/*
 * Runs a repeating heartbeat on the main looper. start posts a task that waits one minute, posts
 * to the online endpoint, and then reschedules itself every minute until stop removes it. pause
 * and resume only toggle a flag that is checked before each send, so the task keeps rescheduling
 * while paused. Results are only logged.
 */
package com.torrelia.account

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

object HeartBeatHelper {
    val handler = Handler(Looper.getMainLooper())
    private var paused: Boolean = false

    // Sends a heartbeat and reschedules itself every minute
    private val heartBeatTask: Runnable = object : Runnable {
        override fun run() {
            sendHeartBeat()
            handler.postDelayed(this, 1 * 60 * 1000L)
        }
    }

    private fun sendHeartBeat() {
        if (paused) {
            return
        }
        SDKHttpUtils.post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    fun resume() {
        paused = false
    }

    fun pause() {
        paused = true
    }

    fun start() {
        handler.postDelayed(heartBeatTask, 1 * 60 * 1000L)
    }

    fun stop() {
        handler.removeCallbacks(heartBeatTask)
    }

    class HeartBeatCallback : HttpCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            Log.d("GSHeartBeatHelper", "success")
        }

        override fun onFailed(error: ApiError) {
            Log.w("GSHeartBeatHelper", error.message ?: "onFailed")
        }
    }
}
