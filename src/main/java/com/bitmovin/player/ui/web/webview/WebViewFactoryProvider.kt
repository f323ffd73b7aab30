package com.bitmovin.player.ui.web.webview

import android.content.Context
import android.webkit.WebView

/** Makes the WebView that the web UI shows in; null where the device has no usable WebView. */
internal fun interface WebViewFactory {
    fun createWebView(context: Context): WebView?
}

/**
 * The factory of the web UI's WebView. A device without a WebView package (or with one that fails
 * to load) throws on construction: the UI then has no WebView and the player plays without it.
 */
internal object WebViewFactoryProvider {
    private val defaultFactory = WebViewFactory { context ->
        try {
            WebView(context)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getWebViewFactory(): WebViewFactory = defaultFactory
}
