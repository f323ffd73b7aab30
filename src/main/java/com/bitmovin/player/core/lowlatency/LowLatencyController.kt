package com.bitmovin.player.core.lowlatency

import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.core.time.TimeService

/**
 * Keeps live playback at the target latency; the time service runs the latency correction and
 * [lowLatency] offers its controls (the player's: those that follow a cast receiver while casting).
 */
internal class LowLatencyController(
    val timeService: TimeService,
    val lowLatency: LowLatencyApi = TimeServiceLowLatencyApiFactory.newInstance(timeService),
)
