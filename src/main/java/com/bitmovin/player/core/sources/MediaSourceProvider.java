/*
 * Builds a media3 MediaSource from a supplied DrmSessionManagerProvider.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider;
import com.bitmovin.media3.exoplayer.source.MediaSource;

public interface MediaSourceProvider {
    MediaSource createMediaSource(DrmSessionManagerProvider createDrmSessionManager);
}
