package com.bitmovin.player.api.network

/**
 * A request that the player sends: its url, headers, body and method ("GET", "POST", "HEAD").
 */
open class HttpRequest(
    val url: String,
    val headers: Map<String, String>?,
    val body: ByteArray?,
    val method: String,
)
