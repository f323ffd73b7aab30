package com.bitmovin.player.casting.data.caf

import kotlinx.serialization.Serializable

/** The options sent with a source to a cast receiver: its custom data. */
@Serializable
data class CafSourceOptions(val customData: Map<String, String> = emptyMap())
