package com.bitmovin.player.core.buffer

import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.core.source.SourceProvider

/**
 * The buffer levels of the active source; nothing is buffered while no source is active.
 */
internal class SourceBufferApi(private val sourceProvider: () -> SourceProvider?) : BufferApi {
    override fun getLevel(type: BufferType, media: MediaType): BufferLevel =
        sourceProvider()?.currentSource?.getBufferLevel(type, media) ?: BufferLevel(0.0)
}
