package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.network.HttpRequestType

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

    /** The source now offers [subtitleTrack]. */
    class SubtitleTrackAdded(val subtitleTrack: SubtitleTrack) : SourceEvent()

    /** The source no longer offers [subtitleTrack]. */
    class SubtitleTrackRemoved(val subtitleTrack: SubtitleTrack) : SourceEvent()

    /** The selected subtitle track changed from [oldSubtitleTrack] to [newSubtitleTrack] (null: none). */
    class SubtitleTrackChanged(val oldSubtitleTrack: SubtitleTrack?, val newSubtitleTrack: SubtitleTrack?) : SourceEvent()

    /** The subtitle tracks offered changed from [oldSubtitleTracks] to [newSubtitleTracks]. */
    class SubtitleTracksChanged(val oldSubtitleTracks: List<SubtitleTrack>, val newSubtitleTracks: List<SubtitleTrack>) : SourceEvent()

    @Deprecated("Use SubtitleTrackAdded")
    class SubtitleAdded(val subtitleTrack: SubtitleTrack) : SourceEvent()

    @Deprecated("Use SubtitleTrackRemoved")
    class SubtitleRemoved(val subtitleTrack: SubtitleTrack) : SourceEvent()

    @Deprecated("Use SubtitleTrackChanged")
    class SubtitleChanged(val oldSubtitleTrack: SubtitleTrack?, val newSubtitleTrack: SubtitleTrack?) : SourceEvent()

    /** The source now offers [audioTrack]. */
    class AudioTrackAdded(val audioTrack: AudioTrack) : SourceEvent()

    /** The source no longer offers [audioTrack]. */
    class AudioTrackRemoved(val audioTrack: AudioTrack) : SourceEvent()

    /** The audio tracks offered changed from [oldAudioTracks] to [newAudioTracks]. */
    class AudioTracksChanged(val oldAudioTracks: List<AudioTrack>, val newAudioTracks: List<AudioTrack>) : SourceEvent()

    /** The selected audio track now offers [audioQuality]. */
    class AudioQualityAdded(val audioQuality: AudioQuality) : SourceEvent()

    /** The selected audio track no longer offers [audioQuality]. */
    class AudioQualityRemoved(val audioQuality: AudioQuality) : SourceEvent()

    /** The qualities of the selected audio track changed from [oldAudioQualities] to [newAudioQualities]. */
    class AudioQualitiesChanged(val oldAudioQualities: List<AudioQuality>, val newAudioQualities: List<AudioQuality>) : SourceEvent()

    /** The source now offers [audioTrack], at the player's [time] in seconds. */
    @Deprecated("Use AudioTrackAdded")
    class AudioAdded(val audioTrack: AudioTrack, val time: Double) : SourceEvent()

    /** The source no longer offers [audioTrack], at the player's [time] in seconds. */
    @Deprecated("Use AudioTrackRemoved")
    class AudioRemoved(val audioTrack: AudioTrack, val time: Double) : SourceEvent()

    /** DRM data was found in the source: [drmData]. */
    class DrmDataParsed(val drmData: DrmData) : SourceEvent()

    /**
     * A request of [downloadType] for [url] ended after [downloadTime] seconds: its [httpStatus], the
     * url it was redirected to last, [size] bytes read and whether it succeeded.
     */
    class DownloadFinished(
        val downloadType: HttpRequestType,
        val url: String,
        val lastRedirectLocation: String?,
        val downloadTime: Double,
        val httpStatus: Int,
        val size: Long,
        val isSuccess: Boolean,
    ) : SourceEvent()

    /** [metadata] of the stream format [type] ("ID3", "EMSG", "SCTE") was parsed. */
    class MetadataParsed(val metadata: com.bitmovin.player.api.metadata.Metadata, val type: String) : SourceEvent()

    /** The source started loading. */
    class Load : SourceEvent()
}
