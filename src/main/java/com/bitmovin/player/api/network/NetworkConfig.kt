package com.bitmovin.player.api.network

import java.util.concurrent.Future

/** Callbacks that may change the player's http requests before they are sent and their answers. */
class NetworkConfig(
    val preprocessHttpRequestCallback: PreprocessHttpRequestCallback? = null,
    val preprocessHttpResponseCallback: PreprocessHttpResponseCallback? = null,
)
