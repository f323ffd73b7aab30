package com.bitmovin.player.core.video

import com.bitmovin.player.api.media.video.quality.VideoQuality

/** The video quality that stands for the player's automatic choice. */
internal object VideoQualityDefaults {
    val AUTO = VideoQuality("auto")
}
