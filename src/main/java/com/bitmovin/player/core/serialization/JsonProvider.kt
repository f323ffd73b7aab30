package com.bitmovin.player.core.serialization

import kotlinx.serialization.json.Json

/** The library's one Json instance. */
internal object JsonProvider {
    val json: Json = Json
}
