/*
 * Builds enter and exit animators for a window view by passing the view, its layout params, the
 * window manager and the configured options to the config's factory. Each method returns null when
 * no factory is set.
 */
package com.torrelia.account

import android.animation.Animator
import android.view.View
import android.view.WindowManager

class WindowAnimator(
    private val view: View,
    private val layoutParams: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val config: AnimationConfig,
) {

    fun createEnterAnimator(): Animator? {
        val options = config.options
        return config.factory?.enter(view, layoutParams, windowManager, options)
    }

    fun createExitAnimator(): Animator? {
        val options = config.options
        return config.factory?.exit(view, layoutParams, windowManager, options)
    }
}
