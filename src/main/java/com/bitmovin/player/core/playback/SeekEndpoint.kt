package com.bitmovin.player.core.playback

/**
 * One end of a seek: a [time] in seconds within the source [sourceId].
 */
internal data class SeekEndpoint(
    val sourceId: String,
    val time: Double,
)
