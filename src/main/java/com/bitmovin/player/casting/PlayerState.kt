package com.bitmovin.player.casting

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/**
 * The cast receiver's playback as it reports it: its time and duration in seconds (duration -1 while
 * unknown, infinite for live), its [state] (one of the constants below), its speed, the audio and
 * subtitle tracks it plays (null: none) and the audio quality it plays (null: not reported).
 */
internal class PlayerState(
    val currentTime: Double,
    val duration: Double = -1.0,
    val state: String = IDLE,
    val playbackSpeed: Float = 1f,
    val audio: AudioTrack? = null,
    val subtitle: SubtitleTrack? = null,
    val playbackAudioData: AudioQuality? = null,
) {
    /** Whether the receiver has an item loaded. */
    fun isReady(): Boolean = state != IDLE

    companion object {
        const val IDLE = "idle"
        const val PLAYING = "playing"
        const val PAUSED = "paused"
        const val ENDED = "ended"
    }
}
