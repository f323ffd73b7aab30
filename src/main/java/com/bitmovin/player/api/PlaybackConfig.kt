package com.bitmovin.player.api

/**
 * How playback behaves: whether a live stream may be shifted back in time.
 */
data class PlaybackConfig(
    val isTimeShiftEnabled: Boolean = true
)
