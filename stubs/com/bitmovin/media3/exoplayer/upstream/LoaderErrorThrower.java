// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Throws the error that stopped a loader, if any.
package com.bitmovin.media3.exoplayer.upstream;

import java.io.IOException;

public interface LoaderErrorThrower {
    void maybeThrowError() throws IOException;
}
