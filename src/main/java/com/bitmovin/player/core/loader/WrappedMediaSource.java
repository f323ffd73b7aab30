/*
 * Marks a type that wraps a MediaPeriod. It lets callers reach the innermost period by peeling off
 * wrappers recursively.
 */
package com.bitmovin.player.core.loader;

public interface WrappedMediaSource {

    public static final class Unwrapper {
        public static com.bitmovin.media3.exoplayer.source.MediaPeriod unwrap(WrappedMediaSource wrappedMediaSource) {
            com.bitmovin.media3.exoplayer.source.MediaPeriod source = wrappedMediaSource.getSource();
            // Keeps recursing while the inner period is itself wrapped. For example, A wrapping B
            // wrapping period P yields P.
            return source instanceof WrappedMediaSource ? ((WrappedMediaSource) source).getUnwrappedSource() : source;
        }
    }

    com.bitmovin.media3.exoplayer.source.MediaPeriod getSource();

    default com.bitmovin.media3.exoplayer.source.MediaPeriod getUnwrappedSource() {
        return Unwrapper.unwrap(this);
    }
}
