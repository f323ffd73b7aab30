package com.bitmovin.player.api.network

/**
 * What a request of the player loads.
 */
enum class HttpRequestType {
    /** A progressive media file. */
    MediaProgressive,

    /** A request of no more specific type. */
    Unknown,
}
