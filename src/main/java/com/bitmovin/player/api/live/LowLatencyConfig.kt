package com.bitmovin.player.api.live

import kotlinx.serialization.Serializable

/**
 * Keeps a live stream [targetLatency] seconds behind the live edge: [catchupConfig] applies while
 * playback is too far behind, [fallbackConfig] while it is too close.
 */
@Serializable
class LowLatencyConfig(
    var targetLatency: Double = 5.0,
    var catchupConfig: LowLatencySynchronizationConfig = LowLatencySynchronizationConfig(0.075, 5.0, 1.2f),
    var fallbackConfig: LowLatencySynchronizationConfig = LowLatencySynchronizationConfig(0.075, 5.0, 0.95f)
)
