// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The samples of one selected track of a period: whether they can be read, and their error.
package com.bitmovin.media3.exoplayer.source;

import java.io.IOException;

public interface SampleStream {
    default boolean isReady() {
        return true;
    }

    default void maybeThrowError() throws IOException {
    }
}
