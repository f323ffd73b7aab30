package com.bitmovin.player.event

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.casting.PlayerState as RemotePlayerState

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

    /** The audio qualities that the receiver offers for its audio track. */
    class GetAvailableAudioQualities(val audioQualities: Array<AudioQuality?>) : PrivateCastEvent()

    /** The receiver changed its audio quality from [sourceQualityId] to [targetQualityId] (ids of its qualities). */
    class RemoteAudioQualityChanged(val sourceQualityId: String?, val targetQualityId: String?) : PrivateCastEvent()
}
