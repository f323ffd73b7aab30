// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A group of tracks of one content in different formats.
package com.bitmovin.media3.common;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
