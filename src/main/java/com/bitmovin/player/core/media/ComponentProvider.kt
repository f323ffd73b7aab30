package com.bitmovin.player.core.media

/** Gives the one component factory; it holds no state, so all share it. */
internal object ComponentProvider {
    private val componentFactory = PlayerComponentFactory()

    fun getComponentFactory(): PlayerComponentFactory = componentFactory
}
