package com.bitmovin.player.api.network

/**
 * A response to a [request]: the uri it was read from (after redirects), its status code, headers
 * and body.
 */
class HttpResponse(
    val request: HttpRequest,
    val uri: String,
    val statusCode: Int,
    val headers: Map<String, String>,
    val body: ByteArray,
)
