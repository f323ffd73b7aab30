package com.bitmovin.player.api

import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.api.playlist.ReplayMode
import com.bitmovin.player.api.ui.StyleConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * How a player is set up.
 */
@Serializable
data class PlayerConfig(
    val advertisingConfig: AdvertisingConfig = AdvertisingConfig(),
    val playbackConfig: PlaybackConfig = PlaybackConfig(),
    val liveConfig: LiveConfig = LiveConfig(),
    val tweaksConfig: TweaksConfig = TweaksConfig(),
    val replayMode: ReplayMode = ReplayMode.FirstSource,
    @Transient val networkConfig: NetworkConfig? = null,
    val styleConfig: StyleConfig = StyleConfig(),
    val adaptationConfig: AdaptationConfig = AdaptationConfig(),
    /** How the player is controlled from a cast receiver. */
    val remoteControlConfig: RemoteControlConfig = RemoteControlConfig(),
)
