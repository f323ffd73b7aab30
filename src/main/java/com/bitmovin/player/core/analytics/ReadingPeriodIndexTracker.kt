package com.bitmovin.player.core.analytics

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.util.Clock
import com.bitmovin.media3.exoplayer.analytics.DefaultAnalyticsCollector
import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker
import com.bitmovin.media3.exoplayer.source.MediaSource

/**
 * An analytics collector that delegates reading period tracking to [readingPeriodTracker] and provides access
 * to the period index of the period that each renderer is currently reading from.
 */
internal class ReadingPeriodIndexTracker(
    private val readingPeriodTracker: ReadingPeriodTracker
) : DefaultAnalyticsCollector(Clock.DEFAULT), ReadingPeriodTracker {

    /**
     * Returns the index of the period being read by the given [rendererIndex].
     */
    fun getPeriodIndex(rendererIndex: Int): Int? {
        // Null when the renderer is not reading any period yet.
        val readingPeriod = getReadingPeriodIdForRenderer(rendererIndex) ?: return null
        // The index comes from the timeline recorded for this period id, so it stays null when the
        // queue tracker holds no timeline for it.
        return mediaPeriodQueueTracker.getMediaPeriodIdTimeline(readingPeriod)
            ?.getPeriodByUid(readingPeriod.periodUid, Timeline.Period())?.periodIndex
    }

    /**
     * No state is kept here; the wrapped tracker remains the single source of reading periods.
     */
    override fun getReadingPeriodIdForRenderer(rendererIndex: Int): MediaSource.MediaPeriodId? {
        return readingPeriodTracker.getReadingPeriodIdForRenderer(rendererIndex)
    }

    override fun updateReadingPeriodIdForRenderer(rendererIndex: Int, id: MediaSource.MediaPeriodId?) {
        readingPeriodTracker.updateReadingPeriodIdForRenderer(rendererIndex, id)
    }
}
