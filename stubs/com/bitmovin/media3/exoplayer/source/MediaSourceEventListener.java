// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Told of a media source's loads; the dispatcher only keeps the period it reports for.
package com.bitmovin.media3.exoplayer.source;

public interface MediaSourceEventListener {
    /** The format of the media the source hands on changed (none in the stand-in, which loads nothing). */
    default void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

    final class EventDispatcher {
        public final MediaSource.MediaPeriodId mediaPeriodId;

        public EventDispatcher(MediaSource.MediaPeriodId mediaPeriodId) {
            this.mediaPeriodId = mediaPeriodId;
        }
    }
}
