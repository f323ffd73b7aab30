/*
 * Extends media3's HlsSampleStreamWrapper only to change how load errors are handled. Every
 * constructor argument passes straight to the superclass, and the class keeps no state of its own.
 * onLoadError asks ErrorClassifier.isDrmError about each error: for a DRM error it returns the
 * fatal no-retry action at once. Any other error goes to the inherited retry decision.
 */
package com.bitmovin.player.core.hls;

import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.hls.HlsChunkSource;
import com.bitmovin.media3.exoplayer.hls.HlsSampleStreamWrapper;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.chunk.Chunk;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;
import java.util.Map;

public class DrmAwareHlsChunkSource extends HlsSampleStreamWrapper {
    public DrmAwareHlsChunkSource(String id, int type, HlsSampleStreamWrapper.Callback callback, HlsChunkSource chunkSource, Map<String, DrmInitData> drmInitDataMap, Allocator allocator, long positionUs, Format format, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, int metadataType) {
        // The argument order must match the superclass constructor exactly, because several
        // parameters share types such as int.
        super(id, type, callback, chunkSource, drmInitDataMap, allocator, positionUs, format, drmSessionManager, drmEventDispatcher, loadErrorHandlingPolicy, mediaSourceEventDispatcher, metadataType);
    }

    /**
     * DRM failures skip the superclass policy and always return Loader.DONT_RETRY_FATAL, whatever the errorCount.
     * All other errors use the inherited handling.
     */
    @Override
    public Loader.LoadErrorAction onLoadError(Chunk chunk, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        // This check runs before delegating, so the superclass never sees a DRM failure and never
        // counts it toward its own retry logic.
        if (com.bitmovin.player.core.messages.ErrorClassifier.isDrmError(error)) {
            return Loader.DONT_RETRY_FATAL;
        }
        // The inherited logic decides between retry and fatal from errorCount and the load error
        // policy passed to the constructor.
        return super.onLoadError(chunk, elapsedRealtimeMs, loadDurationMs, error, errorCount);
    }
}
