package com.bitmovin.player.api.drm

class WidevineConfig(licenseUrl: String?) : DrmConfig(licenseUrl, UUID) {
    companion object {
        /** The Widevine DRM scheme. */
        @JvmField
        val UUID: java.util.UUID = java.util.UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
    }
}
