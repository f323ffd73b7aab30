package com.bitmovin.player.core.buffer

/**
 * Keeps a source's buffer levels up to date; stopped once a period of the source asks to load
 * more.
 */
internal fun interface BufferUpdateService {
    fun stop()
}
