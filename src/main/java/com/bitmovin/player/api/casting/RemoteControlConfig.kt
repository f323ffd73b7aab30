package com.bitmovin.player.api.casting

import kotlinx.serialization.Serializable

/** How the player is controlled from a cast receiver. */
@Serializable
class RemoteControlConfig {
    // It holds no setting yet, so all configs are alike (a player config compares by its parts).
    override fun equals(other: Any?) = other is RemoteControlConfig

    override fun hashCode() = RemoteControlConfig::class.hashCode()
}
