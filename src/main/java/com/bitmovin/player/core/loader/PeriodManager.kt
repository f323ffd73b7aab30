/*
 * Keeps one DeferredMediaPeriod per period uid of a media source, creating it on first request by
 * uid, by the player's id or by timeline index. Each wrapper reports preparation and track
 * selections to the MediaSourceManager under its uid. The first timeline with periods can trigger
 * early preparation of period 0, and the player's later createPeriod call then initializes that
 * existing wrapper. releasePeriod drops a wrapper from the map, so the next request for its uid
 * builds a new one.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.upstream.Allocator

internal class PeriodManager(
    private val mediaSource: MediaSource,
    private val mediaSourceListener: MediaSourceManager,
    private val useLazyPreparation: Boolean
) {
    /**
     * Keyed by period uid; holds only wrappers that have not been released.
     */
    private val periods = mutableMapOf<Any, DeferredMediaPeriod>()

    private var timeline: Timeline? = null

    private fun getPeriod(index: Int): DeferredMediaPeriod {
        // Throws IllegalStateException when called before any setTimeline.
        val timeline = checkNotNull(timeline) { "Can not create a period for index, if no timeline is known" }

        val periodUid = timeline.getUidOfPeriod(index)

        return getOrCreatePeriod(periodUid)
    }

    @Synchronized
    private fun getOrCreatePeriod(periodUid: Any): DeferredMediaPeriod {
        // Synchronized so that two callers asking for the same uid get one wrapper and the source
        // creates the inner period only once.
        return periods.getOrPut(periodUid) {
            mediaSource.createDeferredMediaPeriod(
                periodUid,
                onInternallyPrepared = {
                    mediaSourceListener.setMediaSource(periodUid, it)
                },
                onContinueLoadingRequested = {
                    // The deferred period hands the request on to the player's callback itself.
                },
                onTracksSelected = {
                    mediaSourceListener.setTrackSelections(periodUid, it)
                }
            )
        }
    }

    fun getPeriod(mediaPeriodId: MediaSource.MediaPeriodId): DeferredMediaPeriod {
        val periodUid = mediaPeriodId.periodUid

        return getOrCreatePeriod(periodUid)
    }

    @Synchronized
    private fun prepareFirstPeriod() {
        // Early preparation happens only when useLazyPreparation is true.
        if (!useLazyPreparation) {
            return
        }

        getPeriod(0).prepareInternal()
    }

    fun setTimeline(timeline: Timeline) {
        val oldTimeline = this.timeline

        this.timeline = timeline

        // Runs only for the first timeline or after one with no periods, so later refreshes do not
        // start preparation again. The field is assigned just above, which lets getPeriod(0) find
        // the timeline.
        if (oldTimeline == null || oldTimeline.periodCount == 0) {
            prepareFirstPeriod()
        }
    }

    @Synchronized
    fun releasePeriod(mediaPeriod: MediaPeriod) {
        // Unwrap the passed period to be able to match it to an unwrapped previously created period
        val unwrapped = mediaPeriod.unwrap()

        // The unwrapped period is always released on the source, but the map entry is removed only
        // when a DeferredMediaPeriod was passed.
        mediaSource.releasePeriod(unwrapped)

        if (mediaPeriod is DeferredMediaPeriod) {
            periods.remove(mediaPeriod.getInternalMediaPeriodId().periodUid)
        }
    }

    @Synchronized
    fun createPeriod(externalMediaPeriodId: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long) {
        val periodUid = externalMediaPeriodId.periodUid

        return getOrCreatePeriod(periodUid)
            .initialize(externalMediaPeriodId, allocator, startPositionUs)
    }
}
