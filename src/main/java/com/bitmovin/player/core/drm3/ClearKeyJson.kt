/*
 * Builds the ClearKey license JSON from a config and reads the key id out of a key request. A
 * license can be built once with a placeholder, and the requested key id can be put in later.
 */
package com.bitmovin.player.core.drm3

import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.core.media.toJson
import com.bitmovin.player.core.serialization.JsonProvider
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Each config entry is turned into JSON with the same placeholder passed to it, under a "keys"
 * array.
 */
internal fun ClearKeyConfig.toClearKeyJson(placeholder: String): JsonObject {
    return buildJsonObject {
        put("type", "temporary")

        putJsonArray("keys") {
            this@toClearKeyJson.entries.forEach { clearKeyEntry ->
                add(clearKeyEntry.toJson(placeholder))
            }
        }
    }
}

internal fun ExoMediaDrm.KeyRequest.extractKeyId(): String = readKeyIdJson()

// Reads the first entry of the "kids" array from the request data
private fun ExoMediaDrm.KeyRequest.readKeyIdJson(): String {
    // Kotlin's String(ByteArray) decodes the request bytes as UTF-8 before parsing.
    val responseJson = JsonProvider.json.parseToJsonElement(String(data))

    // If the data is not a JSON object, or it has no "kids" key, the result is empty text.
    return if (responseJson is JsonObject && responseJson.containsKey("kids")) {
        (responseJson["kids"] as JsonArray)[0].jsonPrimitive.content
    } else ""
}
