package com.bitmovin.player.core.view

import android.view.ViewGroup

/**
 * What a [com.bitmovin.player.PlayerView] reaches through the player it shows: the handlers of the
 * player's view side, which the player implementation is built with, and the layout its ads show in.
 */
internal interface PlayerViewSide {
    val surfaceHandler: SurfaceHandler
    val renderHandler: RenderHandler
    val uiHandler: UiHandler
    val adContainer: ViewGroup
}
