/*
 * Subclass of ChunkSampleStream that passes every constructor argument unchanged to the base class
 * and changes only how a failed chunk load is handled. When a load fails, ErrorClassifier checks
 * the IOException first. Errors it reports as non-retryable end loading at once. All other errors
 * go to the base onLoadError, so its usual retry decision still applies.
 */
package com.bitmovin.player.core.chunk

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener
import com.bitmovin.media3.exoplayer.source.SequenceableLoader
import com.bitmovin.media3.exoplayer.source.chunk.Chunk
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSampleStream
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSource
import com.bitmovin.media3.exoplayer.upstream.Allocator
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.bitmovin.media3.exoplayer.upstream.Loader

import com.bitmovin.player.core.messages.ErrorClassifier

import java.io.IOException

internal class DrmAwareChunkSampleStream<T : ChunkSource>(
    primaryTrackType: Int,
    embeddedTrackTypes: IntArray?,
    embeddedTrackFormats: Array<Format?>?,
    chunkSource: T,
    callback: SequenceableLoader.Callback<ChunkSampleStream<T>>,
    allocator: Allocator,
    positionUs: Long,
    drmSessionManager: DrmSessionManager,
    drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher
) : ChunkSampleStream<T>(
    primaryTrackType,
    embeddedTrackTypes,
    embeddedTrackFormats,
    chunkSource,
    callback,
    allocator,
    positionUs,
    drmSessionManager,
    drmEventDispatcher,
    loadErrorHandlingPolicy,
    mediaSourceEventDispatcher
) {
    /**
     * Errors that ErrorClassifier reports as non-retryable skip the base handling
     * entirely. Every other error keeps the default behaviour from ChunkSampleStream.
     */
    override fun onLoadError(
        loadable: Chunk,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): Loader.LoadErrorAction {
        // The classifier runs before any base logic, so errorCount plays no part for non-retryable
        // errors: a first failure ends loading just as a later one would.
        val loadErrorAction = if (ErrorClassifier.isNonRetryable(error)) {
            // DONT_RETRY_FATAL stops further attempts for this chunk and treats the error as fatal
            // rather than skipping the chunk.
            Loader.DONT_RETRY_FATAL
        } else {
            // Non-classified errors get exactly the decision ChunkSampleStream would make without
            // this override.
            super.onLoadError(loadable, elapsedRealtimeMs, loadDurationMs, error, errorCount)
        }

        // Both branches return through this one value, so any action type chosen above reaches the
        // Loader unchanged.
        return loadErrorAction
    }
}
