// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's general helpers that the tree calls.
package com.bitmovin.media3.common.util;

import android.net.Uri;

import java.util.Objects;

public final class Util {
    private Util() {
    }

    /** Milliseconds to microseconds; C.TIME_UNSET stays. */
    public static long msToUs(long timeMs) {
        return androidx.media3.common.util.Util.msToUs(timeMs);
    }

    public static boolean areEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /** The app's user agent, as androidx.media3 makes it. */
    public static String getUserAgent(android.content.Context context, String applicationName) {
        return androidx.media3.common.util.Util.getUserAgent(context, applicationName);
    }

    /** Closes the stream, if any, ignoring a failure. */
    public static void closeQuietly(java.io.Closeable closeable) {
        androidx.media3.common.util.Util.closeQuietly(closeable);
    }

    /** A uri without scheme or with the file scheme. */
    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || scheme.isEmpty() || "file".equals(scheme);
    }
}
