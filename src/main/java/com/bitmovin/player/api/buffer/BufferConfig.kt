package com.bitmovin.player.api.buffer

import kotlinx.serialization.Serializable

/** How much the player buffers ahead, for audio and video. */
@Serializable
data class BufferConfig(val audioAndVideo: BufferMediaTypeConfig = BufferMediaTypeConfig())

/** The buffer of one media type: how far ahead it is filled (s). */
@Serializable
data class BufferMediaTypeConfig(val forwardDuration: Double = 50.0)
