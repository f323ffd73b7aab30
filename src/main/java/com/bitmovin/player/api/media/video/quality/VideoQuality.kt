package com.bitmovin.player.api.media.video.quality

import kotlinx.serialization.Serializable

/**
 * One quality of a video track, known by its [id].
 */
@Serializable
data class VideoQuality(val id: String)
