package com.bitmovin.player.api.media.audio

/** Answers the label of an audio track (null keeps the player's). */
fun interface AudioLabeler {
    fun getAudioLabel(audioTrack: AudioTrack): String?
}
