package com.bitmovin.player.api.buffer

enum class BufferType {
    /** The buffered time ahead of the playhead. */
    ForwardDuration
}
