package com.bitmovin.player.api.drm

class WidevineConfig(licenseUrl: String?) : DrmConfig(licenseUrl)
