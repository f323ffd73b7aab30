package com.bitmovin.player.core.cast

import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.source.SourceConfig

/** A source as sent to a cast receiver, with the receiver's settings. */
internal class CastSource(
    val sourceConfig: SourceConfig,
    val remoteControlConfig: RemoteControlConfig,
)
