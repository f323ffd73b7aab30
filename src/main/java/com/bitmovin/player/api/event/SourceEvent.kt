package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.network.HttpRequestType
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The events of a source.
 */
@Serializable
sealed class SourceEvent : Event() {
    /** A source error: [code], its [message] and what caused it, [data]. */
    @Serializable class Error(val code: SourceErrorCode, val message: String, @Transient val data: Any? = null) : SourceEvent()

    /** A source warning: [code] and its [message]. */
    @Serializable class Warning(val code: SourceWarningCode, val message: String) : SourceEvent()

    /** The source was unloaded. */
    @Serializable class Unloaded : SourceEvent()

    /** Something worth knowing happened to the source. */
    @Serializable class Info(val message: String) : SourceEvent()

    /** The audio quality being downloaded changed from [oldAudioQuality] to [newAudioQuality] (null: unknown). */
    @Serializable class AudioDownloadQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : SourceEvent()

    /** The video quality being downloaded changed from [oldVideoQuality] to [newVideoQuality] (null: unknown). */
    @Serializable class VideoDownloadQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : SourceEvent()

    /** The source now offers [subtitleTrack]. */
    @Serializable class SubtitleTrackAdded(val subtitleTrack: SubtitleTrack) : SourceEvent()

    /** The source no longer offers [subtitleTrack]. */
    @Serializable class SubtitleTrackRemoved(val subtitleTrack: SubtitleTrack) : SourceEvent()

    /** The selected subtitle track changed from [oldSubtitleTrack] to [newSubtitleTrack] (null: none). */
    @Serializable class SubtitleTrackChanged(val oldSubtitleTrack: SubtitleTrack?, val newSubtitleTrack: SubtitleTrack?) : SourceEvent()

    /** The subtitle tracks offered changed from [oldSubtitleTracks] to [newSubtitleTracks]. */
    @Serializable class SubtitleTracksChanged(val oldSubtitleTracks: List<SubtitleTrack>, val newSubtitleTracks: List<SubtitleTrack>) : SourceEvent()

    @Deprecated("Use SubtitleTrackAdded")
    @Serializable class SubtitleAdded(val subtitleTrack: SubtitleTrack) : SourceEvent()

    @Deprecated("Use SubtitleTrackRemoved")
    @Serializable class SubtitleRemoved(val subtitleTrack: SubtitleTrack) : SourceEvent()

    @Deprecated("Use SubtitleTrackChanged")
    @Serializable class SubtitleChanged(val oldSubtitleTrack: SubtitleTrack?, val newSubtitleTrack: SubtitleTrack?) : SourceEvent()

    /** The source now offers [audioTrack]. */
    @Serializable class AudioTrackAdded(val audioTrack: AudioTrack) : SourceEvent()

    /** The source no longer offers [audioTrack]. */
    @Serializable class AudioTrackRemoved(val audioTrack: AudioTrack) : SourceEvent()

    /** The audio tracks offered changed from [oldAudioTracks] to [newAudioTracks]. */
    @Serializable class AudioTracksChanged(val oldAudioTracks: List<AudioTrack>, val newAudioTracks: List<AudioTrack>) : SourceEvent()

    /** The selected audio track now offers [audioQuality]. */
    @Serializable class AudioQualityAdded(val audioQuality: AudioQuality) : SourceEvent()

    /** The selected audio track no longer offers [audioQuality]. */
    @Serializable class AudioQualityRemoved(val audioQuality: AudioQuality) : SourceEvent()

    /** The qualities of the selected audio track changed from [oldAudioQualities] to [newAudioQualities]. */
    @Serializable class AudioQualitiesChanged(val oldAudioQualities: List<AudioQuality>, val newAudioQualities: List<AudioQuality>) : SourceEvent()

    /** The source now offers [audioTrack], at the player's [time] in seconds. */
    @Deprecated("Use AudioTrackAdded")
    @Serializable class AudioAdded(val audioTrack: AudioTrack, val time: Double) : SourceEvent()

    /** The source no longer offers [audioTrack], at the player's [time] in seconds. */
    @Deprecated("Use AudioTrackRemoved")
    @Serializable class AudioRemoved(val audioTrack: AudioTrack, val time: Double) : SourceEvent()

    /** DRM data was found in the source: [drmData]. */
    @Serializable class DrmDataParsed(val drmData: DrmData) : SourceEvent()

    /**
     * A request of [downloadType] for [url] ended after [downloadTime] seconds: its [httpStatus], the
     * url it was redirected to last, [size] bytes read and whether it succeeded.
     */
    @Serializable class DownloadFinished(
        val downloadType: HttpRequestType,
        val url: String,
        val lastRedirectLocation: String?,
        val downloadTime: Double,
        val httpStatus: Int,
        val size: Long,
        val isSuccess: Boolean,
    ) : SourceEvent()

    /** [metadata] of the stream format [type] ("ID3", "EMSG", "SCTE") was parsed. */
    @Serializable class MetadataParsed(@Contextual val metadata: com.bitmovin.player.api.metadata.Metadata, val type: String) : SourceEvent()

    /** The source started loading. */
    @Serializable class Load : SourceEvent()

    // The events below are those that the web UI passes on to its page (ui/web/controller).

    /** The source was loaded. */
    @Serializable class Loaded : SourceEvent()

    /** The selected audio quality changed from [oldAudioQuality] to [newAudioQuality] (null: none). */
    @Serializable class AudioQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : SourceEvent()

    @Serializable class AudioTrackChanged : SourceEvent()

    @Deprecated("Use AudioTrackChanged")
    @Serializable class AudioChanged : SourceEvent()

    @Serializable class VideoQualityChanged : SourceEvent()

    /** [videoQuality] was added to the source's current period. */
    @Serializable class VideoQualityAdded(val videoQuality: VideoQuality) : SourceEvent()

    /** [videoQuality] was removed from the source's current period. */
    @Serializable class VideoQualityRemoved(val videoQuality: VideoQuality) : SourceEvent()

    @Serializable class DurationChanged : SourceEvent()

    /** The video qualities of the source changed from [oldVideoQualities] to [newVideoQualities]. */
    @Serializable class VideoQualitiesChanged(val oldVideoQualities: List<VideoQuality>, val newVideoQualities: List<VideoQuality>) : SourceEvent()
}
