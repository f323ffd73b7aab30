package com.bitmovin.player.api.network

/** An http request of the player, as the network callbacks see and change it. */
open class HttpRequest(
    var url: String,
    var headers: Map<String, String>?,
    var body: ByteArray?,
    var method: String,
)
