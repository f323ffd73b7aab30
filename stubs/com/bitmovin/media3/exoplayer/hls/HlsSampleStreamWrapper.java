// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads the chunks of one variant group through its chunk source and decides on failed loads:
// retried as the error policy says, then fatal.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.SequenceableLoader;
import com.bitmovin.media3.exoplayer.source.chunk.Chunk;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;
import java.util.Map;

public class HlsSampleStreamWrapper implements SequenceableLoader {
    /** The data type of a media chunk, given to the error policy. */
    private static final int DATA_TYPE_MEDIA = 1;

    public final String uid;
    public final int trackType;
    public final HlsChunkSource chunkSource;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    public HlsSampleStreamWrapper(String uid, int trackType, Callback callback, HlsChunkSource chunkSource, Map<String, DrmInitData> overridingDrmInitData, Allocator allocator, long positionUs, Format muxedAudioFormat, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, int metadataType) {
        this.uid = uid;
        this.trackType = trackType;
        this.chunkSource = chunkSource;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    /** The wrapper's track type (a C.TRACK_TYPE_*). */
    public int getPrimaryTrackType() {
        return trackType;
    }

    public Loader.LoadErrorAction onLoadError(Chunk chunk, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
    }

    /** Told when the wrapper is prepared; the stand-in's wrappers load nothing. */
    public interface Callback {
    }
}
