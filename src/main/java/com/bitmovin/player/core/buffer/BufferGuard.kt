package com.bitmovin.player.core.buffer

/** Says whether enough media is buffered to play faster than real time. */
internal interface BufferGuard {
    fun hasEnoughBuffer(): Boolean
}
