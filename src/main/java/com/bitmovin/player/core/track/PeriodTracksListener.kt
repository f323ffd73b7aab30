/*
 * Feeds track changes for this source's periods into a TrackChangeCallback. The listener is
 * registered with the player on construction and stays active until dispose removes it. While
 * registered, each onTracksChanged event is filtered to periods whose timeline maps to sourceId
 * and whose uid matches a known period id. Matching events are then forwarded through
 * TrackGroupsUpdater.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Tracks
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getSourceIdForPeriod
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore

internal class PeriodTracksListener(
    private val sourceId: String,
    private val store: SourceStore,
    private val mediaTrackTranslator: TrackChangeCallback,
    private val exoPlayer: ExoPlayerAdapter,
) : Disposable {
    private val tracksListener = object : AnalyticsListener {
        override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracksInfo: Tracks) {
            // Events not tied to a media period carry no period uid to match, so they are ignored.
            val period = eventTime.mediaPeriodId ?: return
            if (sourceId != eventTime.timeline.getSourceIdForPeriod(period)) {
                return
            }

            val periodId = store.bitmovinSources.sources.value.keys.firstOrNull {
                it.matchesId(MediaSourceId.fromUid(period.periodUid))
            } ?: return

            TrackGroupsUpdater.dispatchTracks(mediaTrackTranslator, periodId, tracksInfo, eventTime.timeline)
        }
    }

    init {
        exoPlayer.addAnalyticsListener(tracksListener)
    }

    override fun dispose() {
        exoPlayer.removeAnalyticsListener(tracksListener)
    }
}
