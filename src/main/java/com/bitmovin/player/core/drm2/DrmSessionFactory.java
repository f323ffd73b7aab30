package com.bitmovin.player.core.drm2;

import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.player.core.source.InternalSource;

/**
 * Contract for producing a DrmSessionManager from an InternalSource.
 */
public interface DrmSessionFactory {
    DrmSessionManager create(InternalSource internalSource);
}
