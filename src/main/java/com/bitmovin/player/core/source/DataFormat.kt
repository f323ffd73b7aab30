package com.bitmovin.player.core.source

/** The format of a request body, by its content type. */
internal enum class DataFormat(val contentType: String) {
    Json("application/json"),
}
