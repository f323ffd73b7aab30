package com.bitmovin.player.api.event.data

/**
 * What an impression reported: the platform, the player's version, the app's domain and the
 * licence key.
 */
class ImpressionData(val platform: String, val version: String, val domain: String, val key: String)
