/*
 * Wraps an inner media source and passes most calls through unchanged. prepareSource installs its
 * own caller, so each timeline refresh goes to PeriodManager, then to the MediaSourceManager, and
 * only then to the player's caller, with this wrapper named as the source. Period creation and
 * release go through PeriodManager, which keeps the DeferredMediaPeriod instances keyed by period
 * uid.
 */
package com.bitmovin.player.core.loader

import android.os.Handler
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.datasource.TransferListener
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener
import com.bitmovin.media3.exoplayer.upstream.Allocator

/**
 * This class gets information about prepared [Timeline] from a [MediaSource] and propagates it
 * to the [MediaSourceManager]
 * All [MediaPeriod] creations are deferred, the actual lifecycle is handled separately
 * (See [DeferredMediaPeriod])
 */
internal class PeriodTrackingMediaSource(
    private val mediaSource: MediaSource,
    private val periodManager: PeriodManager,
    private val mediaSourceListener: MediaSourceManager
) : MediaSource {
    /**
     * The caller registered with the inner source; releaseSource must hand back this same
     * instance. Calling releaseSource before prepareSource throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var internalCaller: MediaSource.MediaSourceCaller

    override fun createPeriod(
        id: MediaSource.MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long
    ): DeferredMediaPeriod {
        // Initialize first, then fetch: both calls use the same period uid, so getPeriod returns
        // the wrapper just initialized rather than creating another.
        periodManager.createPeriod(id, allocator, startPositionUs)
        return periodManager.getPeriod(id)
    }

    override fun addDrmEventListener(handler: Handler, eventListener: DrmSessionEventListener) {
        mediaSource.addDrmEventListener(handler, eventListener)
    }

    override fun addEventListener(handler: Handler, eventListener: MediaSourceEventListener) {
        mediaSource.addEventListener(handler, eventListener)
    }

    override fun disable(caller: MediaSource.MediaSourceCaller) {
        mediaSource.disable(caller)
    }

    override fun enable(caller: MediaSource.MediaSourceCaller) {
        mediaSource.enable(caller)
    }

    override fun getMediaItem(): MediaItem = mediaSource.mediaItem

    override fun maybeThrowSourceInfoRefreshError() {
        mediaSource.maybeThrowSourceInfoRefreshError()
    }

    override fun prepareSource(
        caller: MediaSource.MediaSourceCaller,
        mediaTransferListener: TransferListener?,
        playerId: PlayerId
    ) {
        // PeriodManager sees each timeline first, so period 0 may start preparing before the
        // player hears of it. Passing this instead of the inner source makes the player tie the
        // timeline to the wrapper.
        internalCaller =
            MediaSource.MediaSourceCaller { _: MediaSource, timeline: Timeline ->
                periodManager.setTimeline(timeline)
                mediaSourceListener.also {
                    it.addSourceWithTimeline(this, timeline)
                }

                caller.onSourceInfoRefreshed(this, timeline)
            }

        mediaSource.prepareSource(internalCaller, mediaTransferListener, playerId)

        // If the inner source reports a timeline during prepareSource, addSourceWithTimeline runs
        // before addSource.
        mediaSourceListener.addSource(this)
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
        // PeriodManager unwraps the period before releasing it on the inner source.
        periodManager.releasePeriod(mediaPeriod)
    }

    override fun releaseSource(caller: MediaSource.MediaSourceCaller) {
        // The inner source only knows internalCaller, so that instance is released instead of the
        // caller argument; afterwards the wrapper is removed from the manager.
        mediaSource.releaseSource(internalCaller)
        mediaSourceListener.removeSource(this)
    }

    override fun removeDrmEventListener(eventListener: DrmSessionEventListener) {
        mediaSource.removeDrmEventListener(eventListener)
    }

    override fun removeEventListener(eventListener: MediaSourceEventListener) {
        mediaSource.removeEventListener(eventListener)
    }
}
