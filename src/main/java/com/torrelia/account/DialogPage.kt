/*
 * Template for pages: onCreateView inflates the layout and lets the subclass bind views before it
 * returns the root. clearViews runs after every view teardown.
 */
package com.torrelia.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A page that inflates getLayoutId() and hands the root to bindViews.
 */
abstract class DialogPage : BaseFragment() {
    abstract fun getLayoutId(): Int

    abstract fun bindViews(rootView: View)

    abstract fun clearViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(getLayoutId(), container, false)
        bindViews(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs each time the view is destroyed, so subclasses can drop view references here
        // and rebind them in the next onCreateView.
        clearViews()
    }
}
