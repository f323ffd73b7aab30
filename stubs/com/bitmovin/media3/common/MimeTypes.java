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
}
