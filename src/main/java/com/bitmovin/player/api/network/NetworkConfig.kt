package com.bitmovin.player.api.network

/**
 * How the player's HTTP requests are handled: callbacks that may change each request before it is
 * sent and each response before the player reads it.
 */
data class NetworkConfig(
    val preprocessHttpRequestCallback: PreprocessHttpRequestCallback? = null,
    val preprocessHttpResponseCallback: PreprocessHttpResponseCallback? = null,
)
