/*
 * Base screen that builds its presenter on first use of presenter, shows at most one blocking
 * loading dialog at a time, and finishes with an OK or canceled result for the caller. showLoading
 * dismisses any earlier dialog first, so repeated calls leave only the newest one on screen.
 */
package com.torrora.android.sdk.mvp

import android.app.ProgressDialog
import com.torrora.android.sdk.base.BaseActivity

abstract class MvpBaseActivity<P : Any> : BaseActivity() {
    protected val presenter: P by lazy { createPresenter() }
    private var loading: ProgressDialog? = null

    abstract fun createPresenter(): P

    fun showLoading(message: String) {
        dismissLoading()
        loading = ProgressDialog.show(this, null, message)
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }

    fun finishWithOK() {
        setResult(RESULT_OK)
        finish()
    }

    fun finishWithFail() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
