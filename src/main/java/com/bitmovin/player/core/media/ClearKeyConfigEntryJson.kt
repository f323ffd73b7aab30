package com.bitmovin.player.core.media

import com.bitmovin.player.api.drm.ClearKeyConfigEntry
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The entry as a key of a ClearKey licence: a symmetric key with its key id, or with [placeholder]
 * where the entry names no key id.
 */
internal fun ClearKeyConfigEntry.toJson(placeholder: String): JsonObject = buildJsonObject {
    put("kty", "oct")
    put("k", key)
    put("kid", kid ?: placeholder)
}
