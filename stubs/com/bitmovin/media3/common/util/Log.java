// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's log; hands on to androidx.media3's.
package com.bitmovin.media3.common.util;

public final class Log {
    private Log() {
    }

    public static void w(String tag, String message) {
        androidx.media3.common.util.Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        androidx.media3.common.util.Log.e(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        androidx.media3.common.util.Log.d(tag, message);
    }
}
