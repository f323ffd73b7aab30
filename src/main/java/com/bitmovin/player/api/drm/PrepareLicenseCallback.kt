package com.bitmovin.player.api.drm

/** Gives the licence that the media DRM receives from the licence server's answer. */
fun interface PrepareLicenseCallback {
    fun prepareLicense(licenseResponse: ByteArray): ByteArray
}
