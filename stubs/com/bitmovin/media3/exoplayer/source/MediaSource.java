// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of media periods for the player.
package com.bitmovin.media3.exoplayer.source;

public interface MediaSource {
    /** The listener is told of the DRM sessions of this source's periods; a source without periods tells it nothing. */
    default void addDrmEventListener(android.os.Handler handler, com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener eventListener) {}

    /** The same period id under the name the source's users give it. */
    class MediaPeriodId extends com.bitmovin.media3.common.MediaPeriodId {
        public MediaPeriodId(Object periodUid) {
            super(periodUid);
        }
    }
}
