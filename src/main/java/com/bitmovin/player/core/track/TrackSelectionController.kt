package com.bitmovin.player.core.track

/**
 * Selects a source's audio quality, audio track, subtitle track and video quality by id ("auto"
 * for the qualities' automatic choice; a null subtitle id for none).
 */
internal interface TrackSelectionController {
    fun setAudioQuality(qualityId: String)

    fun setAudioTrack(trackId: String)

    fun setSubtitleTrack(trackId: String?)

    fun setVideoQuality(qualityId: String)
}
