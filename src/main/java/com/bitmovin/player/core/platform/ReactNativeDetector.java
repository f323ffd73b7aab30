package com.bitmovin.player.core.platform;

import rg.t_2;
import rg.u_2;

/**
 * Detection only loads classes by name, so no compile-time dependency on React Native is needed.
 */
public final class ReactNativeDetector {
    public static final ReactNativeDetector INSTANCE = new ReactNativeDetector();

    private ReactNativeDetector() {
    }

    // True when the class can be loaded
    public final boolean hasPlayerView() {
        Object result;
        try {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(Class.forName("com.bitmovin.player.reactnative.RNPlayerView"));
        } catch (Throwable e) {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(u_2.a(e));
        }
        return t_2.h(result);
    }

    // True when the class can be loaded
    public final boolean hasReactRootView() {
        Object result;
        try {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(Class.forName("com.facebook.react.ReactRootView"));
        } catch (Throwable e) {
            t_2.a_2 companion = t_2.i;
            result = t_2.b(u_2.a(e));
        }
        return t_2.h(result);
    }
}
