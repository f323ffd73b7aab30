package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/**
 * Whether a subtitle track is in a given language.
 */
internal object SubtitleTrackMatcher {
    fun matches(track: SubtitleTrack, language: String) = track.language == language
}
