/*
 * Checks that a tracker from ReadingPeriodIndexTrackerFactory stores a renderer's reading
 * MediaPeriodId in the store it wraps. With no timeline supplied, it gives no period index for
 * that renderer or any other.
 */
package com.bitmovin.player.core.analytics

import com.bitmovin.media3.exoplayer.source.MediaSource
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ReadingPeriodIndexTrackerTest {
    @Test
    fun aRenderersReadingPeriodIsKeptInTheWrappedStoreAndHasNoIndexWithoutItsTimeline() {
        val store = ReadingPeriodIdStoreFactory.getInstance().get()
        val tracker = ReadingPeriodIndexTrackerFactory.newInstance(store)
        val periodId = MediaSource.MediaPeriodId(Any())

        tracker.updateReadingPeriodIdForRenderer(1, periodId)

        assertSame(periodId, store.getReadingPeriodIdForRenderer(1))
        // Renderer 0 was never updated, and renderer 1 has an id but no timeline to turn it into
        // an index, so both return null.
        assertNull(tracker.getPeriodIndex(0))
        assertNull(tracker.getPeriodIndex(1))
    }
}
