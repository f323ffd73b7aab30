// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The mime types of the engine that sources are given by type.
package com.bitmovin.media3.common;

public final class MimeTypes {
    public static final String VIDEO_MP4 = "video/mp4";
    public static final String APPLICATION_MPD = "application/dash+xml";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_SS = "application/vnd.ms-sstr+xml";

    private MimeTypes() {}

    /** Whether the mime type is of the image kind ("image/..."). */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static final String TEXT_VTT = "text/vtt";

    /** The track type (C.TRACK_TYPE_*) of a sample mime type, by its top-level type. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) return C.TRACK_TYPE_UNKNOWN;
        if (mimeType.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
        if (mimeType.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
        if (mimeType.startsWith("text/") || mimeType.startsWith("application/x-subrip")
                || mimeType.equals("application/ttml+xml") || mimeType.equals("application/cea-608")) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
