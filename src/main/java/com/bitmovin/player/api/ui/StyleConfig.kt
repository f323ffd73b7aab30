package com.bitmovin.player.api.ui

import kotlinx.serialization.Serializable

/**
 * The style of a player's views, given with the player's config: whether the UI shows
 * ([isUiEnabled]), the web UI's stylesheets and script, [isHideFirstFrame] and [scalingMode]. A
 * view config's own values that differ from its defaults take precedence.
 */
@Serializable
data class StyleConfig(
    val isUiEnabled: Boolean = true,
    val playerUiCss: String = "",
    val supplementalPlayerUiCss: String = "",
    val playerUiJs: String = "",
    val isHideFirstFrame: Boolean = false,
    val scalingMode: ScalingMode = ScalingMode.Fit,
)
