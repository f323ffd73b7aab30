// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Told of the DRM sessions of a source's periods; the dispatcher only keeps the period it reports
// for, and is handed to the sessions it is told of.
package com.bitmovin.media3.exoplayer.drm;

import com.bitmovin.media3.exoplayer.source.MediaSource;

public interface DrmSessionEventListener {
    /** A DRM session manager of the period failed with the error. */
    default void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {}

    final class EventDispatcher {
        public final MediaSource.MediaPeriodId mediaPeriodId;

        public EventDispatcher() {
            this(null);
        }

        public EventDispatcher(MediaSource.MediaPeriodId mediaPeriodId) {
            this.mediaPeriodId = mediaPeriodId;
        }
    }
}
