// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The container file type of media, read off a mime type, response headers or a uri; hands on to
// androidx.media3's FileTypes (its type constants are the same numbers).
package com.bitmovin.media3.common;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class FileTypes {
    /** A file of no known type. */
    public static final int UNKNOWN = -1;
    /** An MPEG-2 transport stream. */
    public static final int TS = 11;

    private FileTypes() {
    }

    public static int inferFileTypeFromMimeType(String mimeType) {
        return androidx.media3.common.FileTypes.inferFileTypeFromMimeType(mimeType);
    }

    public static int inferFileTypeFromResponseHeaders(Map<String, List<String>> responseHeaders) {
        return androidx.media3.common.FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
    }

    public static int inferFileTypeFromUri(Uri uri) {
        return androidx.media3.common.FileTypes.inferFileTypeFromUri(uri);
    }
}
