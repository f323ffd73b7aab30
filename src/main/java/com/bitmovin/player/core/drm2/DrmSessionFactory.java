package com.bitmovin.player.core.drm2;

import com.bitmovin.media3.exoplayer.drm.u_2;
import com.bitmovin.player.core.source.InternalSource;

/**
 * Contract for producing a u_2 from an InternalSource.
 */
public interface DrmSessionFactory {
    u_2 create(InternalSource internalSource);
}
