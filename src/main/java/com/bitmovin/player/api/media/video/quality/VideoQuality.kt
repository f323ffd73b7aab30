package com.bitmovin.player.api.media.video.quality

/**
 * One quality of a video track, known by its [id].
 */
data class VideoQuality(val id: String)
