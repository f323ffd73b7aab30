package com.bitmovin.player.api.media.video.quality

import com.bitmovin.player.api.media.Quality
import kotlinx.serialization.Serializable

/**
 * One quality of a video track, known by its [id], shown as [label]; [bitrate] in bits per second,
 * [width] and [height] in pixels (-1: unknown).
 */
@Serializable
data class VideoQuality(
    override val id: String,
    override val label: String = id,
    override val bitrate: Int = -1,
    override val codec: String? = null,
    val width: Int = -1,
    val height: Int = -1,
) : Quality
