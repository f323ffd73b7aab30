package com.bitmovin.player.core.source

/** The method of a request that [HttpClient] sends. */
enum class HttpMethod {
    Get,
    Post,
}
