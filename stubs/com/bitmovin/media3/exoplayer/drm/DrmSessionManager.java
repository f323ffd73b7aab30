// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Hands out the DRM sessions of a media item.
package com.bitmovin.media3.exoplayer.drm;

public interface DrmSessionManager {
    /** The manager of media without DRM. */
    DrmSessionManager DRM_UNSUPPORTED = new DrmSessionManager() {};
}
