package com.bitmovin.player.api.drm

/**
 * A ClearKey DRM whose licence is built on the device from [entries]: no licence server is asked.
 */
class ClearKeyConfig(vararg entries: ClearKeyConfigEntry) : DrmConfig(null, UUID) {
    val entries: List<ClearKeyConfigEntry> = entries.toList()

    companion object {
        /** The ClearKey DRM scheme. */
        @JvmField
        val UUID: java.util.UUID = java.util.UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e")
    }
}

/**
 * One key of a [ClearKeyConfig], base64url-encoded, with its key id; without a key id it is given
 * for the key id that the media DRM asks for.
 */
class ClearKeyConfigEntry(val key: String, val kid: String? = null)
