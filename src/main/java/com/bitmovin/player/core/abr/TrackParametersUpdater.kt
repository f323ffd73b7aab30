package com.bitmovin.player.core.abr

import com.bitmovin.media3.common.p0_2
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.state.PlaybackSession
import com.bitmovin.player.core.state.Store

/**
 * Applies the audio track, audio quality, video quality and subtitle track selection
 * of the playback session to the track selector parameters.
 */
internal class TrackParametersUpdater(
    private val store: Store,
    private val sourceProvider: SourceProvider,
) : ParametersOverride {
    override fun applyOverride(
        baseParameters: DefaultTrackSelector.Parameters,
        sourceId: String,
        mediaPeriodId: p0_2,
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    ): DefaultTrackSelector.Parameters {
        // With no playback session or no source for sourceId, baseParameters is returned unchanged
        // and no copy is built.
        val session = store.getState(PlaybackSession::class, sourceId)
            ?: return baseParameters
        val source = sourceProvider.getSource(sourceId)
            ?: return baseParameters

        // Audio, then video, then subtitle settings are written into one builder, and the result
        // is built once.
        return baseParameters.buildUpon().also {
            applyAudioQuality(
                it,
                mappedTrackInfo,
                source.sourceMetadata,
                session.audioTrack.value,
                session.audioQuality.value,
                getAudioTrack(mediaPeriodId, session),
            )
            applyVideoQuality(it, mappedTrackInfo, session.videoQuality.value)
            applySubtitleTrack(it, mappedTrackInfo, session.subtitleTrack.value)
        }.build()
    }
}
