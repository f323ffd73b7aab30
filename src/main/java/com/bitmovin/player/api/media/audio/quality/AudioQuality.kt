package com.bitmovin.player.api.media.audio.quality

/**
 * One quality of an audio track: its [id], [label], [bitrate] in bits per second and [codec].
 */
data class AudioQuality(val id: String, val label: String, val bitrate: Int, val codec: String?)
