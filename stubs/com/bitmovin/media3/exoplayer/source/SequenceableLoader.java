// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A loader that loads in sequence with others.
package com.bitmovin.media3.exoplayer.source;

public interface SequenceableLoader {
    // media3's members of a loader (getBufferStartPositionUs the engine's own); the stand-in's
    // loaders load nothing: their whole (empty) buffer is loaded.
    default long getBufferStartPositionUs() {
        return 0;
    }

    default long getBufferedPositionUs() {
        return com.bitmovin.media3.common.C.TIME_END_OF_SOURCE;
    }

    default long getNextLoadPositionUs() {
        return com.bitmovin.media3.common.C.TIME_END_OF_SOURCE;
    }

    default boolean continueLoading(long positionUs) {
        return false;
    }

    default boolean isLoading() {
        return false;
    }

    default void reevaluateBuffer(long positionUs) {
    }

    interface Callback<T extends SequenceableLoader> {
        void onContinueLoadingRequested(T source);
    }
}
