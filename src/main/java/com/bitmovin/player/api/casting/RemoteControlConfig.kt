package com.bitmovin.player.api.casting

/** How the player is controlled from a cast receiver. */
class RemoteControlConfig
