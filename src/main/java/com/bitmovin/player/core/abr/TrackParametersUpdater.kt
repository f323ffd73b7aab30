package com.bitmovin.player.core.abr

import com.bitmovin.media3.common.MediaPeriodId
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.currentPeriodKey

/**
 * Applies the audio track, audio quality, video quality and subtitle track selection
 * of the playback session to the track selector parameters.
 */
internal class TrackParametersUpdater(
    private val store: PlayerStore,
    private val sourceProvider: SourceProvider,
) : ParametersOverride {
    override fun applyOverride(
        baseParameters: DefaultTrackSelector.Parameters,
        sourceId: String,
        mediaPeriodId: MediaPeriodId,
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    ): DefaultTrackSelector.Parameters {
        // With no source for sourceId, baseParameters is returned unchanged and no copy is built.
        val session = store.get(PlaybackSession::class, sourceId)
        val source = sourceProvider.findSource(sourceId)
            ?: return baseParameters

        // Audio, then video, then subtitle settings are written into one builder, and the result
        // is built once.
        return baseParameters.buildUpon().also {
            applyAudioQuality(
                it,
                mappedTrackInfo,
                source.trackFormatMapper,
                session.selectedAudio.value.let { it[session.currentPeriodKey(it)] }?.audioTrack,
                session.audioQuality.value,
                getAudioTrack(mediaPeriodId, session),
            )
            applyVideoQuality(it, mappedTrackInfo, session.videoQuality.value)
            applySubtitleTrack(it, mappedTrackInfo, session.localSubtitleTrack.value)
        }.build()
    }
}
