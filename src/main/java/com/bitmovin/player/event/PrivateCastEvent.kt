package com.bitmovin.player.event

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/**
 * The messages that a cast receiver sends the player about its playback.
 */
internal sealed class PrivateCastEvent {
    /** The receiver's playback state. */
    class PlayerState(val playerState: RemotePlayerState) : PrivateCastEvent()

    /** The subtitle tracks that the receiver offers for the active source. */
    class GetAvailableSubtitles(val subtitleTracks: Array<SubtitleTrack>) : PrivateCastEvent()

    /** The audio tracks that the receiver offers for the active source. */
    class GetAvailableAudio(val audioTracks: Array<AudioTrack>) : PrivateCastEvent()
}

/** Where the receiver's playback is: its time in seconds. */
internal class RemotePlayerState(val currentTime: Double)
