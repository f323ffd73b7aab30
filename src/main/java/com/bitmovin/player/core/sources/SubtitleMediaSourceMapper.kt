package com.bitmovin.player.core.sources

import com.bitmovin.media3.common.C
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.core.exoplayer.SubtitleMediaSource

/**
 * Side-loaded subtitle tracks as subtitle media sources of unknown duration, each format under its
 * track's id; a track whose MIME type can't be told gives none.
 */
internal class SubtitleMediaSourceMapper : SubtitleMapper {
    override fun toMediaTracks(tracks: List<SubtitleTrack>, factory: DataSource.Factory): List<SubtitleMediaSource> =
        tracks.mapNotNull { track ->
            SubtitleTrackUtils.toSubtitleConfiguration(track)?.let {
                SubtitleMediaSource.Factory(factory).apply { setTrackId(track.id) }.createMediaSource(it, C.TIME_UNSET)
            }
        }
}
