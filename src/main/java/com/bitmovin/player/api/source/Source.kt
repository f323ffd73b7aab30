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

    companion object {
        /** A source of [sourceConfig] that no player has loaded. */
        @JvmStatic
        fun create(sourceConfig: SourceConfig): Source = object : Source {
            override val config = sourceConfig
            override val isActive = false
            override val loadingState = LoadingState.Unloaded
            override val availableAudioTracks = emptyList<AudioTrack>()
        }
    }
}
