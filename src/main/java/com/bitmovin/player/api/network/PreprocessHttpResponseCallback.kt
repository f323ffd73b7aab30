package com.bitmovin.player.api.network

import java.util.concurrent.Future

/**
 * Gives the whole response of a request of the given type; the player reads the body of the
 * response that the future yields. A null future or value keeps the response as it is.
 */
fun interface PreprocessHttpResponseCallback {
    fun preprocessHttpResponse(type: HttpRequestType, response: HttpResponse): Future<HttpResponse>?
}
