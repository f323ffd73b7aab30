package com.bitmovin.player.core.subtitle2

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Tracks
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.track.FormatLabelProvider

/**
 * The subtitle tracks of a period's text groups, split into the side-loaded ones (first: those of
 * the source config, given as the config has them) and those of the manifest (second).
 */
internal interface SubtitleTrackTranslator {
    fun translate(groups: List<Tracks.Group>): Pair<List<SubtitleTrack>, List<SubtitleTrack>>
}

internal class DefaultSubtitleTrackTranslator(
    private val config: SourceConfig,
    private val formatLabelProvider: FormatLabelProvider,
) : SubtitleTrackTranslator {
    override fun translate(groups: List<Tracks.Group>): Pair<List<SubtitleTrack>, List<SubtitleTrack>> {
        val tracks = groups
            .filter { it.type == C.TRACK_TYPE_TEXT }
            .flatMap { mapSubtitleTracks(it.mediaTrackGroup, config, config.forcedSubtitleCallback, formatLabelProvider) }
        val (sideLoaded, embedded) = tracks.partition { containsTrackId(config, it) }
        return config.subtitleTracks.filter { track -> sideLoaded.any { it.id == track.id } } to embedded
    }
}
