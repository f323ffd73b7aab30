package com.bitmovin.player.api.media.audio.quality

import kotlinx.serialization.Serializable

/**
 * One quality of an audio track: its [id], [label], [bitrate] in bits per second and [codec].
 */
@Serializable
data class AudioQuality(val id: String, val label: String, val bitrate: Int, val codec: String?)
