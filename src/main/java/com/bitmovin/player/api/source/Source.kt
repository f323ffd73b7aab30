package com.bitmovin.player.api.source

import com.bitmovin.player.api.media.audio.AudioTrack

/**
 * A source of the player, made from its [config].
 */
interface Source {
    val config: SourceConfig

    /** Whether this is the source that is playing. */
    val isActive: Boolean

    val loadingState: LoadingState

    /** The audio tracks of this source's current period. */
    val availableAudioTracks: List<AudioTrack>
}
