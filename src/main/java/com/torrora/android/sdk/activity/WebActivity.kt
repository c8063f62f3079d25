/*
 * Opens a web page with a chosen title: start puts the title and url into the intent, and onCreate
 * reads them back, sets the window title and loads the url into a WebView that fills the whole
 * content.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows the title in the action bar and the url's page below it.
 */
class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        setContentView(webView)
        // A missing url extra loads an empty string rather than passing null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, title: String, url: String) {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }
}
