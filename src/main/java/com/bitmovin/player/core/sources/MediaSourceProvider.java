package com.bitmovin.player.core.sources;

import com.bitmovin.media3.exoplayer.drm.w_2;
import com.bitmovin.media3.exoplayer.source.z_2;

public interface MediaSourceProvider {
    /**
     * The DRM session manager is passed in, so each source gets the manager chosen by the caller.
     */
    z_2 createMediaSource(w_2 createDrmSessionManager);
}
