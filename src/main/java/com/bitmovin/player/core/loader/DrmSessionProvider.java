package com.bitmovin.player.core.loader;

import com.bitmovin.media3.common.d0_2;

public interface DrmSessionProvider extends com.bitmovin.media3.exoplayer.drm.w_2 {
    @Override
    com.bitmovin.media3.exoplayer.drm.u_2 get(d0_2 mediaItem);

    /**
     * Returns a session without needing a media item, unlike get(d0_2).
     */
    com.bitmovin.media3.exoplayer.drm.u_2 getDrmSession();
}
