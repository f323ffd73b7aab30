package com.bitmovin.player.core.exoplayer

import com.bitmovin.player.api.DeviceDescription

/**
 * How the engine's player is set up: tunneled playback (read again on each use, so it may change),
 * the devices that need the surface workaround, and whether decoders are chosen by priority.
 */
internal class ExoPlayerConfig(
    var tunnelingEnabled: Boolean = false,
    val deviceDescriptions: List<DeviceDescription> = emptyList(),
    val shouldUseMediaCodecSelector: Boolean = false,
)
