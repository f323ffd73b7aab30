package com.bitmovin.player.api.buffer

import com.bitmovin.player.api.media.MediaType

/**
 * The buffer of the player.
 */
interface BufferApi {
    fun getLevel(type: BufferType, media: MediaType): BufferLevel
}
