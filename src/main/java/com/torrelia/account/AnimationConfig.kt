/*
 * Pairs an animator factory with the options WindowAnimator uses; either factory method may answer
 * null.
 */
package com.torrelia.account

import android.animation.Animator
import android.view.View
import android.view.WindowManager

/**
 * What WindowAnimator animates with: the factory that makes the animators, and their options.
 */
class AnimationConfig(val factory: Factory?, val options: Options = Options()) {
    /**
     * QuickGameManager's fade passes this value to ObjectAnimator.setDuration, so the default of
     * 300 is in milliseconds.
     */
    class Options(val duration: Long = 300)

    interface Factory {
        fun enter(view: View, layoutParams: WindowManager.LayoutParams, windowManager: WindowManager, options: Options): Animator?

        fun exit(view: View, layoutParams: WindowManager.LayoutParams, windowManager: WindowManager, options: Options): Animator?
    }
}
