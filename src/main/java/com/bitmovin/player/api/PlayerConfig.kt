package com.bitmovin.player.api

import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.api.playlist.ReplayMode
import com.bitmovin.player.api.ui.StyleConfig

/**
 * How a player is set up.
 */
data class PlayerConfig(
    val advertisingConfig: AdvertisingConfig = AdvertisingConfig(),
    val playbackConfig: PlaybackConfig = PlaybackConfig(),
    val liveConfig: LiveConfig = LiveConfig(),
    val tweaksConfig: TweaksConfig = TweaksConfig(),
    val replayMode: ReplayMode = ReplayMode.FirstSource,
    val networkConfig: NetworkConfig? = null,
    val styleConfig: StyleConfig = StyleConfig(),
)
