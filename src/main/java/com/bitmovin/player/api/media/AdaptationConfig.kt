package com.bitmovin.player.api.media

import kotlinx.serialization.Serializable

/** How the player adapts: whether it may let the buffer run dry to switch quality. */
@Serializable
data class AdaptationConfig(val isRebufferingAllowed: Boolean = true)
