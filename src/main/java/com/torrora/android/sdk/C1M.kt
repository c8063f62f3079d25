/*
 * GQH answers GoogleBillingManager's context, which exists only after QuickGameManager.init has
 * set it.
 */
package com.torrora.android.sdk

import android.content.Context

/**
 * The SDK's context, the one GoogleBillingManager holds.
 */
object C1M {
    @JvmStatic
    fun VYB() = this

    fun GQH(): Context = GoogleBillingManager.getInstance().context
}
