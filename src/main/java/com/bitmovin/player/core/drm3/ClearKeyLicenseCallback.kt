/*
 * Answers ClearKey license requests locally from the config. The license JSON is built once at
 * construction, and each key request gets a copy with that request's key id put in place of the
 * placeholder.
 */
package com.bitmovin.player.core.drm3

import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm
import com.bitmovin.media3.exoplayer.drm.MediaDrmCallback
import com.bitmovin.player.api.drm.ClearKeyConfig
import java.util.UUID

internal class ClearKeyLicenseCallback(
    clearKeyConfig: ClearKeyConfig,
) : MediaDrmCallback {
    /**
     * Built once, so every key request reuses the same text.
     */
    private val licenseJson: String = clearKeyConfig.toClearKeyJson(keyIdPlaceholder).toString()

    // The prepared license is answered with the key id of the request filled in
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray =
        licenseJson.replace(keyIdPlaceholder, request.extractKeyId())
            .toByteArray()

    /**
     * Provisioning is not handled, so any provision request throws.
     */
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray =
        throw UnsupportedOperationException()

    companion object {
        private const val keyIdPlaceholder = "{{BIT-PLACEHOLDER}}"
    }
}
