package com.bitmovin.player.api.ui

/**
 * How a player view shows: its [uiConfig], whether the first frame stays hidden until playback
 * runs ([hideFirstFrame]), and its [scalingMode].
 */
data class PlayerViewConfig(
    val uiConfig: UiConfig = UiConfig.WebUi(),
    val hideFirstFrame: Boolean = false,
    val scalingMode: ScalingMode = ScalingMode.Fit,
)
