package com.bitmovin.player.api.casting

import kotlinx.serialization.Serializable

/** How the player is controlled from a cast receiver. */
@Serializable
class RemoteControlConfig
