// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A loader that loads in sequence with others.
package com.bitmovin.media3.exoplayer.source;

public interface SequenceableLoader {
    interface Callback<T extends SequenceableLoader> {
        void onContinueLoadingRequested(T source);
    }
}
