package com.bitmovin.player.api.live

import kotlinx.serialization.Serializable

/**
 * How live streams play: [liveEdgeOffset] seconds behind the live edge (a negative value keeps the
 * stream's own offset), time shift offered once the window reaches [minTimeShiftBufferDepth]
 * seconds (a negative value), and low latency when [lowLatencyConfig] is set.
 */
@Serializable
data class LiveConfig(
    val minTimeShiftBufferDepth: Double = -40.0,
    val liveEdgeOffset: Double = -1.0,
    val lowLatencyConfig: LowLatencyConfig? = null
)
