package com.bitmovin.player.core.drm2

import com.bitmovin.player.base.internal.Disposable

/**
 * Reports the DRM data that one source's manifest carries, until disposed.
 */
internal interface DrmService : Disposable
