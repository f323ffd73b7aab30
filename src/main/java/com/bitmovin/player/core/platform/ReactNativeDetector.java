/*
 * Checks at run time whether two classes, given by their names as strings, are present by loading
 * them through Class.forName, without linking against them.
 */
package com.bitmovin.player.core.platform;

public final class ReactNativeDetector {
    public static final ReactNativeDetector INSTANCE = new ReactNativeDetector();

    private ReactNativeDetector() {
    }

    // True when the class can be loaded
    public final boolean hasPlayerView() {
        Object result;
        // Class.forName also runs the class's static initialiser when the class is found, and any
        // Throwable it raises turns the answer into false rather than propagating.
        try {
            result = Class.forName("com.bitmovin.player.reactnative.RNPlayerView");
        } catch (Throwable e) {
            result = e;
        }
        return !(result instanceof Throwable);
    }

    // True when the class can be loaded
    public final boolean hasReactRootView() {
        Object result;
        try {
            result = Class.forName("com.facebook.react.ReactRootView");
        } catch (Throwable e) {
            result = e;
        }
        return !(result instanceof Throwable);
    }
}
