package com.bitmovin.player.ui.web.controller

/**
 * What the web UI's page tells the player's side: that its UI version is not supported, the
 * heights its top and bottom bars take (offsets from the view's top and bottom), and that it is
 * ready to receive events.
 */
internal interface PlayerUiListener {
    fun onUnsupportedUiVersionDetected()

    fun setUiSizes(uiOffsetTop: Double, uiOffsetBottom: Double)

    fun uiReady()
}
