package com.bitmovin.player.core.serialization

import kotlinx.serialization.json.Json

/**
 * The library's plain Json: defaults are written, as in the registry's instances, so a value equal
 * to its default is still sent.
 */
internal object JsonProvider {
    val json: Json = Json { encodeDefaults = true }
}
