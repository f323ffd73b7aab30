package com.bitmovin.player.api.network

import java.util.concurrent.Future

/** Callbacks that may change the player's http requests before they are sent and their answers. */
class NetworkConfig(
    val preprocessHttpRequestCallback: PreprocessHttpRequestCallback? = null,
    val preprocessHttpResponseCallback: PreprocessHttpResponseCallback? = null,
)

fun interface PreprocessHttpRequestCallback {
    /** The request to send instead, or null to send [request] as it is. */
    fun preprocessHttpRequest(type: HttpRequestType, request: HttpRequest): Future<HttpRequest>?
}

fun interface PreprocessHttpResponseCallback {
    /** The answer to hand on instead, or null to hand on [response] as it is. */
    fun preprocessHttpResponse(type: HttpRequestType, response: HttpResponse): Future<HttpResponse>?
}
