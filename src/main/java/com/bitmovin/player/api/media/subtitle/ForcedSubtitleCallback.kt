package com.bitmovin.player.api.media.subtitle

/** Decides whether a subtitle track of the manifest is forced. */
fun interface ForcedSubtitleCallback {
    fun isForcedSubtitle(subtitleTrack: SubtitleTrack): Boolean
}
