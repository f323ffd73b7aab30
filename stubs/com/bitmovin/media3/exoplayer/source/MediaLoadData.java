// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// What a load of a source brought: the type and format of its track.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.Format;

public final class MediaLoadData {
    public final int trackType;
    public final Format trackFormat;

    public MediaLoadData(int trackType, Format trackFormat) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
    }
}
