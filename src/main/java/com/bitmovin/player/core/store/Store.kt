package com.bitmovin.player.core.store

/**
 * The player-wide state that outlives sources.
 */
internal class Store {
    val playerState = PlayerState()
}

internal class PlayerState {
    val volume = StoreValue(Volume(isMuted = false, level = 100))
}
