package com.bitmovin.player.core.util

import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.source.SourceConfig

/**
 * The labels that a source config gives its tracks: its labeling config's answer, else the
 * track's own label.
 */
internal object AudioQualityBitrates {
    fun labelFor(config: SourceConfig, track: SubtitleTrack): String? =
        config.labelingConfig.subtitleLabeler?.getSubtitleLabel(track) ?: track.label

    /** A quality's label: the labeling config has no labeler for qualities, so its own. */
    fun getLabel(config: SourceConfig?, quality: Quality): String = quality.label
}
