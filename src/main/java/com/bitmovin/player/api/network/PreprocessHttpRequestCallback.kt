package com.bitmovin.player.api.network

import java.util.concurrent.Future

/**
 * Gives the request that the player is about to send for the given type; the request that the
 * future yields is sent instead. A null future sends the request as it is.
 */
fun interface PreprocessHttpRequestCallback {
    fun preprocessHttpRequest(type: HttpRequestType, request: HttpRequest): Future<HttpRequest>?
}
