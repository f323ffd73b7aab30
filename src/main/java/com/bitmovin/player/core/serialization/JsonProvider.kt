package com.bitmovin.player.core.serialization

import kotlinx.serialization.json.Json

/**
 * The library's plain Json: the registry's offline content instance, which also knows the source
 * configs (defaults written, unknown keys skipped, polymorphic values under `jvmType`).
 */
internal object JsonProvider {
    val json: Json get() = offlineContentJsonSerializer
}
