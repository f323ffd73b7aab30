package com.bitmovin.player.core.internal

import com.bitmovin.player.core.serialization.playerEventJsonSerializer
import kotlinx.serialization.json.Json

/**
 * The Json that the web UI exchanges with its page: the registry's player event instance
 * (core/serialization), which writes events with their serial name under `jvmType`, defaults
 * included, unknown keys skipped, and knows the configs, tracks and qualities the bridge sends.
 */
internal object JsonConverter {
    val webUi: Json get() = playerEventJsonSerializer
}
