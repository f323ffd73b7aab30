package com.bitmovin.player.core.lowlatency

import com.bitmovin.player.core.time.TimeService

/**
 * Keeps live playback at the target latency; the time service runs the latency correction.
 */
internal class LowLatencyController(val timeService: TimeService)
