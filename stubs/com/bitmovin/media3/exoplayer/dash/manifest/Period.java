// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A period of a DASH manifest.
package com.bitmovin.media3.exoplayer.dash.manifest;

public class Period {
    public final String id;
    public final long startMs;

    public Period(String id, long startMs) {
        this.id = id;
        this.startMs = startMs;
    }
}
