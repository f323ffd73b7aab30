package com.bitmovin.player.api.live

import kotlinx.serialization.Serializable

/**
 * Beyond [seekThreshold] seconds off the target latency the player seeks; beyond
 * [playbackRateThreshold] seconds it plays at [playbackRate] until it is back.
 */
@Serializable
data class LowLatencySynchronizationConfig(
    val playbackRateThreshold: Double,
    val seekThreshold: Double,
    val playbackRate: Float
)
