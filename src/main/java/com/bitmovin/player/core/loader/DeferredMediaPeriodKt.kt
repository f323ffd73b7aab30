/*
 * Builds a DeferredMediaPeriod, passing the inner period, its LazyAllocator, the internal id and
 * the three owner hooks unchanged and in the same order.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.core.datasource.LazyAllocator

internal fun deferredMediaPeriodOf(
    mediaPeriod: MediaPeriod,
    lateinitAllocator: LazyAllocator,
    internalMediaPeriodId: MediaSource.MediaPeriodId,
    onInternallyPrepared: (MediaPeriod) -> Unit,
    onContinueLoadingRequested: () -> Unit,
    onTracksSelectedCallback: (Array<ExoTrackSelection?>) -> Unit
) = DeferredMediaPeriod(
    mediaPeriod,
    lateinitAllocator,
    internalMediaPeriodId,
    onInternallyPrepared,
    onContinueLoadingRequested,
    onTracksSelectedCallback
)
