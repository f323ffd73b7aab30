/*
 * Single-sample media period that gives up at once on errors ErrorClassifier marks non-retryable.
 * For all other errors it keeps the stock SingleSampleMediaPeriod load-error handling. The
 * constructor passes every argument straight to the superclass, so onLoadError is the only
 * behavior that differs.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.SingleSampleMediaPeriod;
import com.bitmovin.player.core.messages.ErrorClassifier;

import java.io.IOException;

public class NoRetryChunkSource extends SingleSampleMediaPeriod {
    /**
     * treatLoadErrorsAsEndOfStream goes to the superclass unchanged; this class never reads it.
     */
    public NoRetryChunkSource(com.bitmovin.media3.datasource.DataSpec dataSpec, com.bitmovin.media3.datasource.DataSource.Factory dataSourceFactory, com.bitmovin.media3.datasource.TransferListener transferListener, com.bitmovin.media3.common.Format format, long durationUs, com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher eventDispatcher, boolean treatLoadErrorsAsEndOfStream) {
        super(dataSpec, dataSourceFactory, transferListener, format, durationUs, loadErrorHandlingPolicy, eventDispatcher, treatLoadErrorsAsEndOfStream);
    }

    /**
     * Overrides the loader callback that chooses between retrying and failing the single sample
     * load, with the same arguments the superclass receives.
     */
    @Override
    public com.bitmovin.media3.exoplayer.upstream.Loader.LoadErrorAction onLoadError(SingleSampleMediaPeriod.SourceLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        // Errors the classifier marks non-retryable return Loader.DONT_RETRY_FATAL at once. Every other error goes
        // to the superclass policy unchanged, so errorCount only matters there.
        return ErrorClassifier.isNonRetryable(error) ? com.bitmovin.media3.exoplayer.upstream.Loader.DONT_RETRY_FATAL : super.onLoadError(loadable, elapsedRealtimeMs, loadDurationMs, error, errorCount);
    }
}
