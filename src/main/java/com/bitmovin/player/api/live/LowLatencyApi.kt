package com.bitmovin.player.api.live

/**
 * The low-latency controls of live playback: the [latency] in seconds behind the live edge, kept
 * toward [targetLatency] (-1 while no low-latency config is set) by the [catchupConfig] while
 * playback is too far behind and the [fallbackConfig] while it is too close (null without a
 * config; setting one makes a config).
 */
interface LowLatencyApi {
    var catchupConfig: LowLatencySynchronizationConfig?

    var fallbackConfig: LowLatencySynchronizationConfig?

    val latency: Double

    var targetLatency: Double
}
