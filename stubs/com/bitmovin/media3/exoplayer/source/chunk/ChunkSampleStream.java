// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A sample stream that loads the chunks of its chunk source: it keeps what it was built with; a failed
// chunk load is retried as its error policy says, then fails playback.
package com.bitmovin.media3.exoplayer.source.chunk;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.SequenceableLoader;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;

public class ChunkSampleStream<T extends ChunkSource> implements SequenceableLoader {
    /** The media data type given to the error policy. */
    public static final int DATA_TYPE_MEDIA = 1;

    public final int primaryTrackType;
    public final int[] embeddedTrackTypes;
    public final Format[] embeddedTrackFormats;
    public final T chunkSource;
    public final long positionUs;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    public ChunkSampleStream(int primaryTrackType, int[] embeddedTrackTypes, Format[] embeddedTrackFormats, T chunkSource, SequenceableLoader.Callback<ChunkSampleStream<T>> callback, Allocator allocator, long positionUs, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher) {
        this.primaryTrackType = primaryTrackType;
        this.embeddedTrackTypes = embeddedTrackTypes;
        this.embeddedTrackFormats = embeddedTrackFormats;
        this.chunkSource = chunkSource;
        this.positionUs = positionUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    /** The type of the stream's primary track (a C.TRACK_TYPE_*). */
    public int getPrimaryTrackType() {
        return primaryTrackType;
    }

    public Loader.LoadErrorAction onLoadError(Chunk loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
    }
}
