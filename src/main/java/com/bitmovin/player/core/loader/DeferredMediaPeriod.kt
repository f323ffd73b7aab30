/*
 * Wraps a media period that already exists, so that its preparation can start before the player
 * asks for it and the player's later prepare call fits with whatever has already happened. The
 * inner period may be prepared early through prepareInternal. Later, initialize supplies the
 * player's period id, the real allocator behind the LazyAllocator, and a start position. When the
 * player calls prepare, the period seeks at once, stores the position for onPrepared, or starts
 * preparation itself, depending on state. Preparation and loading callbacks reach the player's
 * callback through a PeriodCallbackRelay, and most other MediaPeriod calls go straight to the
 * inner period.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.SeekParameters
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.SampleStream
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.media3.exoplayer.upstream.Allocator
import com.bitmovin.player.core.datasource.LazyAllocator

internal class DeferredMediaPeriod(
    private val mediaPeriod: MediaPeriod,
    lateinitAllocator: LazyAllocator,
    private val internalMediaPeriodId: MediaSource.MediaPeriodId,
    private val onInternallyPrepared: (MediaPeriod) -> Unit,
    private val onContinueLoadingRequestedCallback: () -> Unit,
    private val onTracksSelectedCallback: (Array<ExoTrackSelection?>) -> Unit
) : MediaPeriod, MediaPeriod.Callback, WrappedMediaSource {

    private var mediaPeriodId: MediaSource.MediaPeriodId? = null

    /**
     * The inner period was created with this LazyAllocator, and initialize later assigns the
     * allocator the player hands over into it.
     */
    private val allocator = lateinitAllocator

    /**
     * isPrepareRequested is set once preparation of the inner period has started, and isPrepared
     * only after onPrepared has finished; together they choose the branch taken in prepare.
     */
    private var isPrepareRequested = false
    private var isPrepared = false

    private val callbackForwarder = PeriodCallbackRelay(this)

    /**
     * Position to seek to once the inner period reports prepared. It is set by initialize or by a
     * prepare call that arrives mid-preparation, and cleared once applied or when prepare makes it
     * moot.
     */
    private var pendingSeekPositionUs: Long? = null

    private val source: MediaPeriod = mediaPeriod

    /**
     * Reports the inner period as the wrapped source.
     */
    override fun getSource(): MediaPeriod = mediaPeriod

    /**
     * Starts preparing the inner period at most once, with this wrapper as its callback, so this
     * class's onPrepared runs first; later calls do nothing. The default position 0 is what
     * PeriodManager uses for early first-period preparation.
     */
    @Synchronized
    internal fun prepareInternal(positionUs: Long = 0) {
        if (!isPrepareRequested) {
            isPrepareRequested = true
            source.prepare(this, positionUs)
        }
    }

    /**
     * The owner's hook runs before the request is handed to the relay.
     */
    override fun onContinueLoadingRequested(source: MediaPeriod) {
        onContinueLoadingRequestedCallback()
        callbackForwarder.onContinueLoadingRequested(source)
    }

    /**
     * Called through PeriodManager.createPeriod when the player creates the period, which may be
     * before or after preparation has started. The start position becomes a pending seek that
     * onPrepared applies, unless a later prepare call replaces or clears it.
     */
    internal fun initialize(
        mediaPeriodId: MediaSource.MediaPeriodId,
        allocator: Allocator,
        positionUs: Long
    ) {
        this.mediaPeriodId = mediaPeriodId
        this.allocator.allocator = allocator
        this.pendingSeekPositionUs = positionUs
    }

    internal fun getInternalMediaPeriodId() = internalMediaPeriodId

    override fun continueLoading(positionUs: Long): Boolean {
        return source.continueLoading(positionUs)
    }

    override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        source.discardBuffer(positionUs, toKeyframe)
    }

    override fun getAdjustedSeekPositionUs(positionUs: Long, parameters: SeekParameters): Long {
        return source.getAdjustedSeekPositionUs(positionUs, parameters)
    }

    override fun getBufferStartPositionUs(): Long {
        return source.bufferStartPositionUs
    }

    override fun getBufferedPositionUs(): Long {
        return source.bufferedPositionUs
    }

    override fun getNextLoadPositionUs(): Long {
        return source.nextLoadPositionUs
    }

    override fun getTrackGroups(): TrackGroupArray {
        return source.trackGroups
    }

    override fun isLoading(): Boolean {
        return source.isLoading
    }

    override fun maybeThrowPrepareError() {
        source.maybeThrowPrepareError()
    }

    /**
     * Order matters: the owner learns of the inner period first, then the relay is told, then the
     * pending seek is applied, and isPrepared is set last so a prepare that takes the lock
     * afterwards seeks directly. Example: started early at 0, then initialize gives 5_000_000, so
     * seekToUs(5_000_000) runs here.
     */
    @Synchronized
    override fun onPrepared(source: MediaPeriod) {
        onInternallyPrepared(this.source)
        callbackForwarder.onPrepared(source)

        pendingSeekPositionUs?.also {
            seekToUs(it)
        }
        pendingSeekPositionUs = null

        isPrepared = true
    }

    override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) {
        synchronized(this) {
            // Already prepared: the inner period will not call onPrepared again, so the requested
            // position is applied by seeking now.
            if (isPrepared) {
                seekToUs(positionUs)
                pendingSeekPositionUs = null
            } else if (isPrepareRequested) {
                /* Wait for completion of prepare-call, so seeking to positionUs can be executed in onPrepared
                 * callback */
                pendingSeekPositionUs = positionUs
            } else {
                // Nothing started yet: preparing directly at the requested position makes a later
                // seek unnecessary.
                prepareInternal(positionUs)
                pendingSeekPositionUs = null
            }
        }

        // Set outside the lock, after the branch has been chosen.
        callbackForwarder.setCallback(callback)
    }

    override fun readDiscontinuity(): Long {
        return source.readDiscontinuity()
    }

    override fun reevaluateBuffer(positionUs: Long) {
        source.reevaluateBuffer(positionUs)
    }

    override fun seekToUs(positionUs: Long): Long {
        return source.seekToUs(positionUs)
    }

    override fun selectTracks(
        selections: Array<out ExoTrackSelection?>,
        mayRetainStreamFlags: BooleanArray,
        streams: Array<out SampleStream?>,
        streamResetFlags: BooleanArray,
        positionUs: Long
    ): Long {
        // The cast turns the out-projected array into the invariant type the inner call declares.
        // The inner period writes its new sample streams into this same array, which the caller
        // then reads.
        @Suppress("UNCHECKED_CAST")
        val result =
            source.selectTracks(
                selections,
                mayRetainStreamFlags,
                streams as Array<SampleStream?>,
                streamResetFlags,
                positionUs
            )

        // Selections are reported only after the inner period has accepted them.
        onTracksSelectedCallback(selections as Array<ExoTrackSelection?>)

        return result
    }
}
