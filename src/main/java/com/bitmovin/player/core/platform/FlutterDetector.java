/*
 * Reports whether two classes, named as strings, can be found at run time by trying to load them,
 * with no compile-time dependency on them.
 */
package com.bitmovin.player.core.platform;

public final class FlutterDetector {
    public static final FlutterDetector INSTANCE = new FlutterDetector();

    private FlutterDetector() {
    }

    // True when the class can be loaded
    public final boolean hasPlayerPlugin() {
        Object result;
        // Any Throwable, not only ClassNotFoundException, counts as absent, so a class that fails
        // to link or initialise also gives false. Each call repeats the lookup, as no result is
        // cached.
        try {
            result = Class.forName("com.bitmovin.player.flutter.PlayerPlugin");
        } catch (Throwable e) {
            result = e;
        }
        return !(result instanceof Throwable);
    }

    // True when the class can be loaded
    public final boolean hasFlutterEmbedding() {
        Object result;
        try {
            result = Class.forName("io.flutter.embedding.android.p");
        } catch (Throwable e) {
            result = e;
        }
        return !(result instanceof Throwable);
    }
}
