package com.bitmovin.player.api.media.video.quality

import kotlinx.serialization.Serializable

/**
 * One quality of a video track, known by its [id], shown as [label]; [bitrate] in bits per second,
 * [width] and [height] in pixels (-1: unknown).
 */
@Serializable
data class VideoQuality(
    val id: String,
    val label: String = id,
    val bitrate: Int = -1,
    val codec: String? = null,
    val width: Int = -1,
    val height: Int = -1,
)
