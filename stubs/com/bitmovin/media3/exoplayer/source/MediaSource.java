// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of media periods for the player.
package com.bitmovin.media3.exoplayer.source;

public interface MediaSource {
    /** The listener is told of the DRM sessions of this source's periods; a source without periods tells it nothing. */
    default void addDrmEventListener(android.os.Handler handler, com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener eventListener) {}

    /** Told of the source's timeline whenever it changes. */
    interface MediaSourceCaller {
        void onSourceInfoRefreshed(MediaSource source, com.bitmovin.media3.common.Timeline timeline);
    }

    // media3's members of a source, as the library's wrapping source passes them on; by default a
    // source has no item, makes no periods and tells nothing.
    default com.bitmovin.media3.common.MediaItem getMediaItem() {
        return null;
    }

    default void prepareSource(MediaSourceCaller caller, com.bitmovin.media3.datasource.TransferListener mediaTransferListener, com.bitmovin.media3.exoplayer.analytics.PlayerId playerId) {
    }

    default void maybeThrowSourceInfoRefreshError() throws java.io.IOException {
    }

    default void enable(MediaSourceCaller caller) {
    }

    default void disable(MediaSourceCaller caller) {
    }

    default MediaPeriod createPeriod(MediaPeriodId id, com.bitmovin.media3.exoplayer.upstream.Allocator allocator, long startPositionUs) {
        throw new UnsupportedOperationException("The source makes no periods");
    }

    default void releasePeriod(MediaPeriod mediaPeriod) {
    }

    default void releaseSource(MediaSourceCaller caller) {
    }

    default void addEventListener(android.os.Handler handler, MediaSourceEventListener eventListener) {
    }

    default void removeEventListener(MediaSourceEventListener eventListener) {
    }

    default void removeDrmEventListener(com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener eventListener) {
    }

    /** The same period id under the name the source's users give it. */
    class MediaPeriodId extends com.bitmovin.media3.common.MediaPeriodId {
        public MediaPeriodId(Object periodUid) {
            super(periodUid);
        }
    }
}
