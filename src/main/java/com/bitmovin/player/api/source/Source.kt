package com.bitmovin.player.api.source

/**
 * A source of the player, made from its [config].
 */
interface Source {
    val config: SourceConfig

    /** Whether this is the source that is playing. */
    val isActive: Boolean

    val loadingState: LoadingState

    companion object {
        /** A source of [sourceConfig] that no player has loaded. */
        @JvmStatic
        fun create(sourceConfig: SourceConfig): Source = object : Source {
            override val config = sourceConfig
            override val isActive = false
            override val loadingState = LoadingState.Unloaded
        }
    }
}
