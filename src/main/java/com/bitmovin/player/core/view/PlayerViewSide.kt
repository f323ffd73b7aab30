package com.bitmovin.player.core.view

/**
 * What a [com.bitmovin.player.PlayerView] reaches through the player it shows: the handlers of the
 * player's view side, which the player implementation is built with.
 */
internal interface PlayerViewSide {
    val surfaceHandler: SurfaceHandler
    val renderHandler: RenderHandler
    val uiHandler: UiHandler
}
