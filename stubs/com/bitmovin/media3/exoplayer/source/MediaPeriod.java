// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One period of a media source, as the engine loads and plays it. The stand-in's periods load
// nothing: a period is prepared at once with its track groups (none unless it says so), takes any
// track selection and seek as given, and has its whole (empty) buffer loaded.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.exoplayer.SeekParameters;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

import java.io.IOException;

public interface MediaPeriod extends SequenceableLoader {
    /** Told when the period is prepared and when it wants to load more. */
    interface Callback extends SequenceableLoader.Callback<MediaPeriod> {
        void onPrepared(MediaPeriod mediaPeriod);
    }

    default void prepare(Callback callback, long positionUs) {
        callback.onPrepared(this);
    }

    default void maybeThrowPrepareError() throws IOException {
    }

    default TrackGroupArray getTrackGroups() {
        return new TrackGroupArray();
    }

    /** The position that playback starts from with the selections. */
    default long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        return positionUs;
    }

    default void discardBuffer(long positionUs, boolean toKeyframe) {
    }

    /** C.TIME_UNSET: no discontinuity to read. */
    default long readDiscontinuity() {
        return C.TIME_UNSET;
    }

    default long seekToUs(long positionUs) {
        return positionUs;
    }

    default long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        return positionUs;
    }

    /** The engine's own: where the period's buffer starts. */
    default long getBufferStartPositionUs() {
        return 0;
    }

    default long getBufferedPositionUs() {
        return C.TIME_END_OF_SOURCE;
    }

    default long getNextLoadPositionUs() {
        return C.TIME_END_OF_SOURCE;
    }

    /** Whether loading continued; nothing is left to load. */
    default boolean continueLoading(long positionUs) {
        return false;
    }

    default boolean isLoading() {
        return false;
    }

    default void reevaluateBuffer(long positionUs) {
    }
}
