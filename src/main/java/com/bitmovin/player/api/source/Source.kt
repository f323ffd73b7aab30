package com.bitmovin.player.api.source

/**
 * A source of the player, made from its [config].
 */
interface Source {
    val config: SourceConfig

    /** Whether this is the source that is playing. */
    val isActive: Boolean

    val loadingState: LoadingState
}
