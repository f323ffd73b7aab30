package com.bitmovin.player.core.source

/**
 * Told how the engine's preparation of one source goes: it starts ([onPrepare]), its timeline
 * holds a real window for the source ([onPrepared]), its media source is released ([onReleased]).
 */
internal interface SourceStateListener {
    fun onPrepare()

    fun onPrepared()

    fun onReleased()
}
