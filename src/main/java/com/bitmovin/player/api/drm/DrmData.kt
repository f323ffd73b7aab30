package com.bitmovin.player.api.drm

/**
 * DRM data of the content, of the given [type].
 */
class DrmData(val data: ByteArray, val type: Type) {
    enum class Type {
        /** A whole PSSH box. */
        PsshBox,
    }
}
