package com.bitmovin.player.api

/**
 * Switches for behaviour that some streams or devices need; all off by default.
 */
data class TweaksConfig(
    val useDrmSessionForClearPeriods: Boolean = false,
    val useDrmSessionForClearSources: Boolean = false,
    val enableImageMediaPlaylistThumbnailParsingForLive: Boolean = false
)
