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

    /**
     * The track type (C.TRACK_TYPE_*) of the group, read off its first format's sample mime type
     * (else its container mime type) as androidx.media3's MimeTypes reads it.
     */
    public int getType() {
        if (formats.length == 0) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        int type = androidx.media3.common.MimeTypes.getTrackType(formats[0].sampleMimeType);
        return type != C.TRACK_TYPE_UNKNOWN
                ? type : androidx.media3.common.MimeTypes.getTrackType(formats[0].containerMimeType);
    }
}
