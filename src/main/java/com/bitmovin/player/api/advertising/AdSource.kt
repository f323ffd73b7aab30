package com.bitmovin.player.api.advertising

/**
 * Where an ad comes from: an ad tag of the given type.
 */
data class AdSource(val type: AdSourceType, val tag: String)
