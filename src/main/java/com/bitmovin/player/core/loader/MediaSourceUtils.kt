/*
 * Builds track groups and source info for the aggregator. Subtitle formats are appended as one
 * extra track group. A combined period id is built from the timeline period that belongs to a
 * given source uid.
 */
package com.bitmovin.player.core.loader

import android.util.Pair
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.source.TrackGroupArray

internal object MediaSourceUtils {

    fun addSubtitleTracks(
        trackGroups: TrackGroupArray,
        subtitleFormats: List<Format>
    ): TrackGroupArray {
        return appendSubtitleTracks(trackGroups, subtitleFormats)
    }

    fun resolveSourceInfo(
        timeline: Timeline,
        sourceId: Any,
        sourceTimelineWindow: Timeline.Window
    ): CombinedPeriodId? {
        return findSourceInfo(timeline, sourceId, sourceTimelineWindow)
    }

    private fun appendSubtitleTracks(
        trackGroups: TrackGroupArray,
        subtitleFormats: List<Format>
    ): TrackGroupArray {
        // For example, 3 groups and 2 subtitle formats give 4 groups, with both formats together
        // in the last group. An empty list returns the input unchanged.
        return if (subtitleFormats.isNotEmpty())
            TrackGroupArray(*(0 until trackGroups.length).map { trackGroups.get(it) }.plus(
                TrackGroup(*subtitleFormats.toTypedArray())).toTypedArray())
        else trackGroups
    }

    private fun findSourceInfo(
        timeline: Timeline,
        sourceId: Any,
        sourceTimelineWindow: Timeline.Window
    ): CombinedPeriodId? {
        // A window with a single period uses that period's uid as the group id, whatever form the
        // uid has.
        return if (sourceTimelineWindow.firstPeriodIndex == sourceTimelineWindow.lastPeriodIndex) {
            val sourceGroupId = timeline.getUidOfPeriod(sourceTimelineWindow.firstPeriodIndex)
            CombinedPeriodId.create(sourceGroupId, sourceId)
        } else {
            // Several periods: take the one whose Pair uid holds the given period uid as its second value.
            for (periodIndex in sourceTimelineWindow.firstPeriodIndex..sourceTimelineWindow.lastPeriodIndex) {
                val id = timeline.getUidOfPeriod(periodIndex)
                // Only Pair uids whose second value equals sourceId count as this source's period.
                // The first such period in the window wins.
                val belongsToOtherSource = !(id is Pair<*, *> && id.second == sourceId)
                if (!belongsToOtherSource) {
                    return CombinedPeriodId.create(
                        id,
                        sourceId
                    )
                }
            }

            // With no matching period, emitSourceInfo emits nothing for this call.
            null
        }
    }
}
