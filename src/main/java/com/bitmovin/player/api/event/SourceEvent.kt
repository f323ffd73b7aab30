package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality

/**
 * The events of a source.
 */
sealed class SourceEvent : Event() {
    /** A source error: [code], its [message] and what caused it, [data]. */
    class Error(val code: SourceErrorCode, val message: String, val data: Any? = null) : SourceEvent()

    /** A source warning: [code] and its [message]. */
    class Warning(val code: SourceWarningCode, val message: String) : SourceEvent()

    /** The source was unloaded. */
    class Unloaded : SourceEvent()

    /** Something worth knowing happened to the source. */
    class Info(val message: String) : SourceEvent()

    /** The audio quality being downloaded changed from [oldAudioQuality] to [newAudioQuality] (null: unknown). */
    class AudioDownloadQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : SourceEvent()

    /** The video quality being downloaded changed from [oldVideoQuality] to [newVideoQuality] (null: unknown). */
    class VideoDownloadQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : SourceEvent()

    /** The source started loading. */
    class Load : SourceEvent()
}
