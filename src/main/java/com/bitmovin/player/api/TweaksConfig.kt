package com.bitmovin.player.api

import kotlinx.serialization.Serializable

/**
 * Switches for behaviour that some streams or devices need; all off by default.
 */
@Serializable
data class TweaksConfig(
    val useDrmSessionForClearPeriods: Boolean = false,
    val useDrmSessionForClearSources: Boolean = false,
    val enableImageMediaPlaylistThumbnailParsingForLive: Boolean = false
)
