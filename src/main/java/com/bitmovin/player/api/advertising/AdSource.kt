package com.bitmovin.player.api.advertising

import kotlinx.serialization.Serializable

/**
 * Where an ad comes from: an ad tag of the given type.
 */
@Serializable
data class AdSource(val type: AdSourceType, val tag: String)
