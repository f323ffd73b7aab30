package com.bitmovin.player.ui

import android.webkit.WebView

/**
 * The app's own messages with the web UI's page: [javascriptInterface] is put in place as the
 * page's `BMPCustomMessageHandler` object, and the handler is given the WebView that it lives in.
 */
class CustomMessageHandler(val javascriptInterface: Any?) {
    /** The web UI's WebView, once the handler is set on a player view. */
    var webView: WebView? = null
        private set

    fun setWebView(webView: WebView) {
        this.webView = webView
    }
}
