/*
 * Passes low-latency settings and readings straight through to the time service, with no
 * conversion.
 */
package com.bitmovin.player.core.lowlatency

import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.core.time.TimeService

internal class TimeServiceLowLatencyApi(
    private val timeService: TimeService,
) : LowLatencyApi {
    override var catchupConfig: LowLatencySynchronizationConfig?
        get() = timeService.catchupConfig
        set(value) {
            // A null assignment is dropped without calling the time service, so this property
            // cannot clear the config.
            value?.let(timeService::setCatchupConfig)
        }

    override var fallbackConfig: LowLatencySynchronizationConfig?
        get() = timeService.fallbackConfig
        set(value) {
            // Null is ignored here in the same way.
            value?.let(timeService::setFallbackConfig)
        }

    override val latency: Double
        get() = timeService.latency

    override var targetLatency: Double
        get() = timeService.targetLatency
        set(value) {
            timeService.targetLatency = value
        }
}
