// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A playback error of a given type (source, renderer, unexpected) with the exception behind it and
// the period it happened in.
package com.bitmovin.media3.exoplayer;

import com.bitmovin.media3.common.MediaPeriodId;
import com.bitmovin.media3.common.PlaybackException;
import java.io.IOException;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;
    public final MediaPeriodId mediaPeriodId;

    private ExoPlaybackException(int type, Throwable cause, MediaPeriodId mediaPeriodId) {
        super(cause.getMessage(), cause);
        this.type = type;
        this.mediaPeriodId = mediaPeriodId;
    }

    public static ExoPlaybackException createForSource(IOException cause, MediaPeriodId mediaPeriodId) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, mediaPeriodId);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, MediaPeriodId mediaPeriodId) {
        return new ExoPlaybackException(TYPE_RENDERER, cause, mediaPeriodId);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause, null);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        return (RuntimeException) getCause();
    }
}
