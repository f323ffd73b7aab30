package com.bitmovin.player.api.event.data

import kotlinx.serialization.Serializable

/**
 * What an impression reported: the platform, the player's version, the app's domain and the
 * licence key.
 */
@Serializable
class ImpressionData(val platform: String, val version: String, val domain: String, val key: String)
