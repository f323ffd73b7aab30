package com.bitmovin.player.api.event.data

import kotlinx.serialization.Serializable

/**
 * What a cast event tells of its receiver: its [deviceName] (null: unknown).
 */
@Serializable
data class CastPayload(val deviceName: String?)
