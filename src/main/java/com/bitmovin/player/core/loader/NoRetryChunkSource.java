package com.bitmovin.player.core.loader;

import com.bitmovin.media3.exoplayer.source.g0_2;
import com.bitmovin.media3.exoplayer.source.z0_2;
import com.bitmovin.player.core.messages.ErrorClassifier;

import java.io.IOException;

public class NoRetryChunkSource extends z0_2 {
    public NoRetryChunkSource(com.bitmovin.media3.datasource.j_2 dataSpec, com.bitmovin.media3.datasource.f_2.a_2 dataSourceFactory, com.bitmovin.media3.datasource.x_2 transferListener, com.bitmovin.media3.common.x_2 format, long durationUs, com.bitmovin.media3.exoplayer.upstream.k_2 loadErrorHandlingPolicy, g0_2.a_2 eventDispatcher, boolean treatLoadErrorsAsEndOfStream) {
        super(dataSpec, dataSourceFactory, transferListener, format, durationUs, loadErrorHandlingPolicy, eventDispatcher, treatLoadErrorsAsEndOfStream);
    }

    @Override
    public com.bitmovin.media3.exoplayer.upstream.l_2.c_2 onLoadError(z0_2.c_2 loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        // Errors the classifier marks non-retryable return l_2.e at once. Every other error goes
        // to the superclass policy unchanged, so errorCount only matters there.
        return ErrorClassifier.isNonRetryable(error) ? com.bitmovin.media3.exoplayer.upstream.l_2.e : super.onLoadError(loadable, elapsedRealtimeMs, loadDurationMs, error, errorCount);
    }
}
