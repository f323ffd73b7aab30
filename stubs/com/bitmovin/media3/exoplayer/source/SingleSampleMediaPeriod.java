// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The period of a source made of one sample (a side-loaded subtitle file): it keeps whether its
// load has finished; a failed load ends the stream when the source treats load errors so.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;

public class SingleSampleMediaPeriod implements MediaPeriod {
    /** The media data type given to the error policy. */
    public static final int DATA_TYPE_MEDIA = 1;

    public final DataSpec dataSpec;
    public final Format format;
    public final long durationUs;
    public final MediaSourceEventListener.EventDispatcher eventDispatcher;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final boolean treatLoadErrorsAsEndOfStream;
    private boolean loadingFinished;

    public SingleSampleMediaPeriod(DataSpec dataSpec, DataSource.Factory dataSourceFactory, TransferListener transferListener, Format format, long durationUs, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher eventDispatcher, boolean treatLoadErrorsAsEndOfStream) {
        this.dataSpec = dataSpec;
        this.format = format;
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;
    }

    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    /** Retries until the policy's count is reached; then ends the stream or fails playback. */
    public Loader.LoadErrorAction onLoadError(SourceLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        if (errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA)) {
            return Loader.RETRY;
        }
        if (treatLoadErrorsAsEndOfStream) {
            loadingFinished = true;
            return Loader.DONT_RETRY;
        }
        return Loader.DONT_RETRY_FATAL;
    }

    /** The one load of the period. */
    public static final class SourceLoadable {
        public final DataSpec dataSpec;

        public SourceLoadable(DataSpec dataSpec) {
            this.dataSpec = dataSpec;
        }
    }
}
