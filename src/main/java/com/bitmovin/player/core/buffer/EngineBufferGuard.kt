package com.bitmovin.player.core.buffer

import com.bitmovin.media3.exoplayer.DefaultLoadControl
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter

/**
 * Enough is buffered when the engine holds at least what it needs to start playback ahead of the
 * position.
 */
internal class EngineBufferGuard(private val exoPlayer: ExoPlayerAdapter) : BufferGuard {
    override fun hasEnoughBuffer(): Boolean =
        exoPlayer.bufferedPosition - exoPlayer.currentPosition >= DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS
}
