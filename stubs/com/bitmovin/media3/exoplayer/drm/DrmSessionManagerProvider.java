// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives the DRM session manager for a media item.
package com.bitmovin.media3.exoplayer.drm;

import com.bitmovin.media3.common.MediaItem;

public interface DrmSessionManagerProvider {
    DrmSessionManager get(MediaItem mediaItem);
}
