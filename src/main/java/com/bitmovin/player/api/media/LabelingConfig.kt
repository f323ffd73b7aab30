package com.bitmovin.player.api.media

import com.bitmovin.player.api.media.audio.AudioLabeler
import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/**
 * The labels the app gives tracks: each labeler answers a track's label (null keeps the player's).
 */
class LabelingConfig(
    var subtitleLabeler: SubtitleLabeler? = null,
    var audioLabeler: AudioLabeler? = null,
)

fun interface SubtitleLabeler {
    fun getSubtitleLabel(subtitleTrack: SubtitleTrack): String?
}
