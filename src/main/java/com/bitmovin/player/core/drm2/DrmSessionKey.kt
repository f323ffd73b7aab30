package com.bitmovin.player.core.drm2

import com.bitmovin.player.api.drm.DrmConfig
import java.util.UUID

/**
 * What a session manager built from a [DrmConfig] depends on: the DRM scheme, the licence URL and
 * the licence request headers. Configs with equal keys share one cached manager.
 */
internal data class DrmSessionKey(
    val uuid: UUID,
    val licenseUrl: String?,
    val httpHeaders: Map<String, String>,
)

internal object DrmSessionKeys {
    /**
     * The headers are copied, so a later change to the config's map does not change a key that is
     * already in the cache; no headers and an empty map give the same key.
     */
    fun getKey(drmConfig: DrmConfig): DrmSessionKey =
        DrmSessionKey(drmConfig.uuid, drmConfig.licenseUrl, drmConfig.httpHeaders.orEmpty().toMap())
}
