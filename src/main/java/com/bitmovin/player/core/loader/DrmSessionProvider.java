package com.bitmovin.player.core.loader;

import com.bitmovin.media3.common.MediaItem;

public interface DrmSessionProvider extends com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider {
    @Override
    com.bitmovin.media3.exoplayer.drm.DrmSessionManager get(MediaItem mediaItem);

    /**
     * Returns a session without needing a media item, unlike get(MediaItem).
     */
    com.bitmovin.media3.exoplayer.drm.DrmSessionManager getDrmSession();
}
