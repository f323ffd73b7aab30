package com.bitmovin.player.api.buffer

/**
 * How much is buffered: [level] seconds.
 */
class BufferLevel(val level: Double)
