package com.bitmovin.player.core.platform;

import rg.t_2;
import rg.u_2;

/**
 * Detection is by fully qualified class name at runtime; a class under another name counts as
 * absent.
 */
public final class FlutterDetector {
    public static final FlutterDetector INSTANCE = new FlutterDetector();

    private FlutterDetector() {
    }

    // True when the class can be loaded
    public final boolean hasPlayerPlugin() {
        Object result;
        try {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(Class.forName("com.bitmovin.player.flutter.PlayerPlugin"));
        } catch (Throwable e) {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(u_2.a(e));
        }
        return t_2.h(result);
    }

    // True when the class can be loaded
    public final boolean hasFlutterEmbedding() {
        Object result;
        try {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(Class.forName("io.flutter.embedding.android.p"));
        } catch (Throwable e) {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(u_2.a(e));
        }
        return t_2.h(result);
    }
}
