package com.bitmovin.player.api.drm

import kotlinx.serialization.Serializable

/** DRM data found in a source, e.g. a PSSH box. */
@Serializable
class DrmData(val data: ByteArray, val type: Type) {
    enum class Type {
        PsshBox,
    }
}
