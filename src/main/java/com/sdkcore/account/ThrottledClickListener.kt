/*
 * A click throttle kept per listener instance; the first tap always runs.
 */
package com.sdkcore.account

import android.os.SystemClock
import android.view.View

/**
 * Runs block on a tap, and drops a tap that comes within a second of the last one that ran.
 */
class ThrottledClickListener(private val block: (View) -> Unit) : View.OnClickListener {
    private var lastRun: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // If a tap ran at 5000 ms, a tap at 5800 is dropped and one at 6000 runs, because a tap is
        // dropped only when the gap is under 1000.
        if (lastRun != null && now - lastRun!! < 1000) return
        lastRun = now
        block(v)
    }
}
