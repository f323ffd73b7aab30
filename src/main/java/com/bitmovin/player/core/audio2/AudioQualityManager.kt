package com.bitmovin.player.core.audio2

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.base.internal.Disposable

/** The audio quality being played, until disposed. */
internal interface AudioQualityManager : Disposable {
    val playbackAudioData: AudioQuality

    companion object {
        /** The quality that a manager selects until another is chosen: the automatic choice. */
        @JvmField
        val DEFAULT_QUALITY: AudioQuality = AudioQualityDefaults.AUTO
    }
}
