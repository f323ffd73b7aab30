// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A UTCTiming element of a DASH manifest: where the player reads the time from.
package com.bitmovin.media3.exoplayer.dash.manifest;

public final class UtcTimingElement {
    public final String schemeIdUri;
    public final String value;

    public UtcTimingElement(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }
}
