/*
 * The presenter never keeps its view alive, so whoever waits on a request must hold the view
 * themselves.
 */
package com.torrelia.account

import java.lang.ref.WeakReference

/**
 * Holds its view weakly, so getView() is null once the view is gone.
 */
abstract class BasePresenter<V>(view: V) {
    private val viewRef = WeakReference(view)

    fun getView(): V? = viewRef.get()
}
