/*
 * Helpers that build a DeferredMediaPeriod for one period uid of a media source, and that map a
 * wrapping period back to what it wraps. The inner period is created on the source straight away,
 * with an internal id made from the uid alone, a fresh LazyAllocator and start position 0, so it
 * exists before the player asks for it.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.core.datasource.LazyAllocator

/**
 * Used on release so the media source gets back the period object it created, not the wrapper.
 */
internal fun MediaPeriod.unwrap(): MediaPeriod = unwrapPeriod()

/**
 * Creates a period of this source for [periodUid] and wraps it in a [DeferredMediaPeriod].
 */
internal fun MediaSource.createDeferredMediaPeriod(
    periodUid: Any,
    onInternallyPrepared: (MediaPeriod) -> Unit,
    onContinueLoadingRequested: () -> Unit,
    onTracksSelected: (Array<ExoTrackSelection?>) -> Unit
) = buildDeferredMediaPeriod(periodUid, onInternallyPrepared, onContinueLoadingRequested, onTracksSelected)

/**
 * A period that is not a WrappedMediaSource comes back unchanged.
 */
private fun MediaPeriod.unwrapPeriod(): MediaPeriod {
    return if (this is WrappedMediaSource) {
        this.unwrappedSource
    } else {
        this
    }
}

private fun MediaSource.buildDeferredMediaPeriod(
    periodUid: Any,
    onInternallyPrepared: (MediaPeriod) -> Unit,
    onContinueLoadingRequested: () -> Unit,
    onTracksSelected: (Array<ExoTrackSelection?>) -> Unit,
): DeferredMediaPeriod {
    // Only the uid is set, so this id carries none of the other fields the player's own id may
    // hold.
    val internalMediaPeriodId = MediaSource.MediaPeriodId(periodUid)
    // Has no backing allocator yet; DeferredMediaPeriod.initialize assigns it.
    val allocator = LazyAllocator()

    val internalMediaPeriod = createPeriod(
        internalMediaPeriodId,
        allocator,
        0
    )

    return deferredMediaPeriodOf(
        internalMediaPeriod,
        allocator,
        internalMediaPeriodId,
        onInternallyPrepared,
        onContinueLoadingRequested,
        onTracksSelected
    )
}
