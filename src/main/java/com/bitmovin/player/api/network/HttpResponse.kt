package com.bitmovin.player.api.network

/** The answer to an [HttpRequest], as the network callbacks see and change it. */
class HttpResponse(
    val request: HttpRequest,
    val uri: String,
    val statusCode: Int,
    val headers: Map<String, String>,
    var body: ByteArray,
)
