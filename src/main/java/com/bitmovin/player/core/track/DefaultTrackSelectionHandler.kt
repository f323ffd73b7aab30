/*
 * Derives per-period video qualities, audio qualities and subtitle tracks from a period's track
 * groups and writes them into the SourceStore. onTrackChanged runs the codec-priority selector
 * over the groups once. It then passes that single TrackSelectorResult to three update steps, and
 * each step dispatches actions for sourceId. The result's info is cast to
 * MappingTrackSelector.MappedTrackInfo before it is translated, so the cast assumes a mapping
 * selector produced it.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.Tracks
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectorResult
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.audio.AudioQualityMapper
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.subtitle2.SubtitleTrackTranslator
import com.bitmovin.player.core.track.VideoTrackFilterKt.isVideoTrack
import com.bitmovin.player.core.video.VideoQualityTranslator

internal class DefaultTrackSelectionHandler(
    private val sourceId: String,
    private val sourceStore: SourceStore,
    private val videoQualityTranslator: VideoQualityTranslator,
    private val subtitleTrackTranslator: SubtitleTrackTranslator,
    private val audioTrackTranslator: AudioQualityMapper,
    private val trackSelector: CodecPriorityTrackSelector,
    private val exoPlayer: ExoPlayerAdapter,
) : TrackChangeCallback {

    private fun updateAudioTracks(periodId: CombinedPeriodId, trackSelectorResult: TrackSelectorResult) {
        val currentAudioTracks = sourceStore.getState().availableAudioQualities.value[periodId]
        // This is the id of the audio track flagged isDefault among the qualities already stored
        // for this period, and it is handed to the mapper with the new groups. It is null when the
        // period has no stored entry or no default track.
        val defaultAudioTrackId = currentAudioTracks?.keys?.find { it.isDefault }?.id

        val audioQualities = audioTrackTranslator.mapAudioQualities(
            trackSelectorResult.tracks.groups,
            trackSelectorResult.info as MappingTrackSelector.MappedTrackInfo,
            defaultAudioTrackId,
        )

        sourceStore.dispatch(SourceStoreActions.PeriodAudioTracksChangedAction(sourceId, periodId, audioQualities))
    }

    private fun updateSubtitleTracks(periodId: CombinedPeriodId, list: List<Tracks.Group>) {
        // Translation yields two lists. The first replaces the source-wide subtitle list, and the
        // second is stored under this period only.
        val (remoteTracks, embeddedTracks) = subtitleTrackTranslator.translate(list)
        sourceStore.dispatch(SourceStoreActions.SubtitleTracksChangedAction(sourceId, remoteTracks))
        sourceStore.dispatch(SourceStoreActions.PeriodSubtitleTracksChangedAction(sourceId, periodId, embeddedTracks))
    }

    private fun updateVideoQualities(periodId: CombinedPeriodId, trackSelectorResult: TrackSelectorResult) {
        // Qualities come from the group of the first non-null selection that isVideoTrack accepts.
        // If there is no such selection, for example in an audio-only period, nothing is
        // dispatched and any video qualities stored for the period stay as they were.
        val videoTrackSelection = trackSelectorResult.selections.filterNotNull().firstOrNull { isVideoTrack(it) }
        val videoTracks = trackSelectorResult.info

        if (videoTrackSelection != null) {
            val videoQualities = videoQualityTranslator.translate(
                videoTrackSelection.trackGroup,
                videoTracks as MappingTrackSelector.MappedTrackInfo,
            )
            sourceStore.dispatch(SourceStoreActions.PeriodVideoQualitiesChangedAction(sourceId, periodId, videoQualities))
        }
    }

    override fun onTrackChanged(periodId: CombinedPeriodId, trackGroupArray: TrackGroupArray, timeline: Timeline) {
        // run a track selection on the period's groups to derive the available qualities and tracks
        val trackSelectorResult = trackSelector.selectTracks(
            exoPlayer.renderers,
            trackGroupArray,
            MediaSource.MediaPeriodId(periodId.playlist.uid),
            timeline,
            true,
        )

        // All three steps share one selection result instead of each running the selector again.
        updateVideoQualities(periodId, trackSelectorResult)
        updateAudioTracks(periodId, trackSelectorResult)
        updateSubtitleTracks(periodId, trackSelectorResult.tracks.groups)
    }
}
