package com.bitmovin.player.api.drm

/**
 * The DRM of a source: where its licences are asked for.
 */
abstract class DrmConfig(val licenseUrl: String?)
