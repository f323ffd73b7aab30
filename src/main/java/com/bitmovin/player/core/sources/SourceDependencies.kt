package com.bitmovin.player.core.sources

import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider

/**
 * What each media source factory of one source is given: the DRM session managers for its media
 * items.
 */
internal class SourceDependencies(val drmSessionManagerProvider: DrmSessionManagerProvider)
