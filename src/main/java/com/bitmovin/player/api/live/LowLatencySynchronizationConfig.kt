package com.bitmovin.player.api.live

/**
 * Beyond [seekThreshold] seconds off the target latency the player seeks; beyond
 * [playbackRateThreshold] seconds it plays at [playbackRate] until it is back.
 */
data class LowLatencySynchronizationConfig(
    val playbackRateThreshold: Double,
    val seekThreshold: Double,
    val playbackRate: Float
)
