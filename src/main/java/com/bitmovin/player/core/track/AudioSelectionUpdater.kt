package com.bitmovin.player.core.track

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.core.audio.TrackFormatMapper
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.track.AudioTrackFilterKt.isAudioTrack

internal class AudioSelectionUpdater(
    private val sourceId: String,
    private val store: SourceStore,
    private val audioTrackIdStorage: TrackFormatMapper
) : TrackSelectionListener {

    /**
     * Returns without dispatch when there is no non-null audio selection or no qualities are known
     * for the period. The track is matched by getTrackGroupId and the quality by the selected format's
     * id. Either may be null and is dispatched as null.
     */
    override fun onTracksSelected(exoTrackSelections: Array<ExoTrackSelection?>, periodId: CombinedPeriodId) {
        val audioSelection = exoTrackSelections.firstOrNull {
            it != null && isAudioTrack(it)
        } ?: return

        val qualitiesForPeriod = store.getState().availableAudioQualities.value[periodId] ?: return
        val trackGroup = audioSelection.getTrackGroup()

        val audioTrackId = audioTrackIdStorage.getTrackGroupId(trackGroup)
        val selectedAudioTrack = qualitiesForPeriod.keys.firstOrNull { it.id == audioTrackId }
        val assignedQualities = qualitiesForPeriod[selectedAudioTrack]
        val selectedAudioQuality = assignedQualities?.firstOrNull {
            it.id == audioSelection.getSelectedFormat().id
        }

        // Read before the dispatch, so the comparison is against the previous playback quality.
        val wasAudioQualityChanged = store.getState().playbackAudioQuality.value != selectedAudioQuality

        store.dispatch(
            SourceStoreActions.AudioQualityChangedAction(
                sourceId,
                periodId,
                selectedAudioTrack,
                selectedAudioQuality,
                wasAudioQualityChanged
            )
        )
    }
}
