package com.bitmovin.player.core.source

/** What [HttpClient] got back: the status code and the body (null when there was none). */
class HttpResponse(val statusCode: Int, val body: ByteArray?)
