package com.bitmovin.player.api.drm

import java.util.UUID

/**
 * The DRM of a source: where its licences are asked for, for which DRM scheme ([uuid]), with which
 * request headers, and whether its DRM sessions outlive the source to be reused by the next source
 * with the same config. An offline licence that [isLicenseRenewable] is renewed in place rather than
 * released and fetched anew.
 */
abstract class DrmConfig(
    val licenseUrl: String?,
    val uuid: UUID,
    var httpHeaders: Map<String, String>? = null,
    var shouldKeepDrmSessionsAlive: Boolean = false,
    var isLicenseRenewable: Boolean = false,
)
