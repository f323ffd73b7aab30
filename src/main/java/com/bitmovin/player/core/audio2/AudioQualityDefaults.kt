package com.bitmovin.player.core.audio2

import com.bitmovin.player.api.media.audio.quality.AudioQuality

/** The audio quality that stands for the player's automatic choice. */
internal object AudioQualityDefaults {
    @JvmField
    val AUTO = AudioQuality("auto", "auto", 0, null)
}
