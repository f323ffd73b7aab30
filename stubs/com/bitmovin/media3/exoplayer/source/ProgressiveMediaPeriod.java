// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The period of a progressive file: it keeps what it loads from and answers load errors by its
// policy (retry until the policy's count is reached, then fail playback).
package com.bitmovin.media3.exoplayer.source;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;

public class ProgressiveMediaPeriod implements MediaPeriod {
    /** The media data type given to the error policy. */
    public static final int DATA_TYPE_MEDIA = 1;

    public final Uri uri;
    public final DataSource dataSource;
    public final MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    public ProgressiveMediaPeriod(Uri uri, DataSource dataSource, ProgressiveMediaExtractor progressiveMediaExtractor, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, Listener listener, Allocator allocator, String customCacheKey, int continueLoadingCheckIntervalBytes) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.mediaSourceEventDispatcher = mediaSourceEventDispatcher;
    }

    public Loader.LoadErrorAction onLoadError(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
    }

    /** Told of what the period learns of its source (duration, seekability); no member is called here. */
    public interface Listener {
    }

    /** The one load of the period. */
    public static final class ExtractingLoadable {
    }
}
