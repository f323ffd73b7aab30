/*
 * Converts the groups of a Tracks snapshot into a TrackGroupArray of their media track groups,
 * keeping their order. It hands that array, together with the period id and timeline, to the
 * callback, and dispatchTracks is the only public entry point.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.Tracks
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.player.core.loader.CombinedPeriodId

internal object TrackGroupsUpdater {
    fun dispatchTracks(
        callback: TrackChangeCallback,
        periodId: CombinedPeriodId,
        tracksInfo: Tracks,
        timeline: Timeline,
    ) {
        buildTrackGroups(callback, periodId, tracksInfo, timeline)
    }

    private fun buildTrackGroups(
        callback: TrackChangeCallback,
        periodId: CombinedPeriodId,
        tracksInfo: Tracks,
        timeline: Timeline,
    ) {
        val groups = tracksInfo.groups.map { it.mediaTrackGroup }.toTypedArray()
        callback.onTrackChanged(periodId, TrackGroupArray(*groups), timeline)
    }
}
