package com.bitmovin.player.core.util

import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.label.createAudioQualityLabel

/**
 * The labels that a source config gives its tracks: its labeling config's answer, else the
 * track's own label.
 */
internal object TrackLabels {
    fun labelFor(config: SourceConfig, track: SubtitleTrack): String? =
        config.labelingConfig.subtitleLabeler?.getSubtitleLabel(track) ?: track.label

    /** The label of [quality] under [config] (null: no source): an audio quality's audio label, else its own. */
    fun getLabel(config: SourceConfig?, quality: Quality): String? =
        if (config != null && quality is AudioQuality) createAudioQualityLabel(config, quality) else quality.label
}
