/*
 * Enumerates three DRM systems; serialization writes each as a lowercase name and the type under a
 * qualified serial name.
 */
package com.bitmovin.player.core.drm2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.bitmovin.player.drm.ContentProtectionSystem")
internal enum class ContentProtectionSystem {
    @SerialName("widevine")
    Widevine,

    @SerialName("playready")
    Playready,

    @SerialName("clearkey")
    Clearkey,
}
