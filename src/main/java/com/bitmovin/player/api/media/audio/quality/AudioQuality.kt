package com.bitmovin.player.api.media.audio.quality

import com.bitmovin.player.api.media.Quality
import kotlinx.serialization.Serializable

/**
 * One quality of an audio track: its [id], [label], [bitrate] in bits per second and [codec].
 */
@Serializable
data class AudioQuality(
    override val id: String,
    override val label: String,
    override val bitrate: Int,
    override val codec: String?,
) : Quality
