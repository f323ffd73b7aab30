package com.bitmovin.player.api.drm

class WidevineConfig(licenseUrl: String?) : DrmConfig(licenseUrl, UUID) {
    /** The security level asked of the device's media DRM (e.g. "L3"), or null for its default. */
    var preferredSecurityLevel: String? = null

    /** Changes the licence request's body before it is sent, or null to send it as it is. */
    var prepareMessageCallback: PrepareMessageCallback? = null

    /** Changes the licence server's answer before it reaches the media DRM, or null to keep it. */
    var prepareLicenseCallback: PrepareLicenseCallback? = null

    companion object {
        /** The Widevine DRM scheme. */
        @JvmField
        val UUID: java.util.UUID = java.util.UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
    }
}
