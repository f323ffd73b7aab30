package com.bitmovin.player.core.store

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.time.WindowInformation

/** The changes that [PlayerStore.dispatch] applies to the state of one source. */
internal sealed interface SourceStoreActions : StoreActions {
    /** The source [sourceId] is now in [loadingState]. */
    data class SourceLoadingStateAction(val sourceId: String, val loadingState: LoadingState) : SourceStoreActions

    /** The source [sourceId] now downloads audio in [audioQuality] (null: not one of its qualities). */
    data class AudioDownloadQualityAction(val sourceId: String, val audioQuality: AudioQuality?) : SourceStoreActions

    /** The source [sourceId] now downloads video in [videoQuality] (null: not one of its qualities). */
    data class VideoDownloadQualityAction(val sourceId: String, val videoQuality: VideoQuality?) : SourceStoreActions

    /** The subtitle tracks of the whole source [sourceId] are now [tracks]. */
    data class SubtitleTracksChangedAction(val sourceId: String, val tracks: List<SubtitleTrack>) : SourceStoreActions

    /** The subtitle tracks of period [periodId] of source [sourceId] are now [tracks]. */
    data class PeriodSubtitleTracksChangedAction(
        val sourceId: String,
        val periodId: CombinedPeriodId,
        val tracks: List<SubtitleTrack>,
    ) : SourceStoreActions

    /** [track] is now the subtitle selected here for source [sourceId] (null: none). */
    data class ForcedSubtitleSelectedAction(val sourceId: String, val track: SubtitleTrack?) : SourceStoreActions

    /** [track] is now the subtitle selected on the remote receiver for source [sourceId] (null: none). */
    data class RemoteSubtitleSelectedAction(val sourceId: String, val track: SubtitleTrack?) : SourceStoreActions

    /** [audioQuality] is now the audio quality selected for source [sourceId]. */
    data class AudioQualitySelectedAction(val sourceId: String, val audioQuality: AudioQuality) : SourceStoreActions

    /** [videoQuality] is now the video quality selected for source [sourceId]. */
    data class VideoQualitySelectedAction(val sourceId: String, val videoQuality: VideoQuality) : SourceStoreActions

    /** [audioTrack] is now the audio track selected for the current period of source [sourceId]. */
    data class AudioTrackSelectedAction(val sourceId: String, val audioTrack: AudioTrack) : SourceStoreActions

    /** [audioTrack] is now the audio track selected on the remote receiver for source [sourceId] (null: none). */
    data class RemoteAudioTrackSelectedAction(val sourceId: String, val audioTrack: AudioTrack?) : SourceStoreActions

    /** The audio tracks of period [periodId] of source [sourceId] are now [audioQualities]' keys, each with its qualities. */
    data class PeriodAudioTracksChangedAction(
        val sourceId: String,
        val periodId: CombinedPeriodId,
        val audioQualities: Map<AudioTrack, List<AudioQuality>>,
    ) : SourceStoreActions

    /** The video qualities of period [periodId] of source [sourceId] are now [videoQualities]. */
    data class PeriodVideoQualitiesChangedAction(
        val sourceId: String,
        val periodId: CombinedPeriodId,
        val videoQualities: List<VideoQuality>,
    ) : SourceStoreActions

    /**
     * The engine now plays [audioTrack] of period [periodId] of source [sourceId] in [audioQuality]
     * (null: not one of those known); [wasAudioQualityChanged] tells whether that quality is new.
     */
    data class AudioQualityChangedAction(
        val sourceId: String,
        val periodId: CombinedPeriodId,
        val audioTrack: AudioTrack?,
        val audioQuality: AudioQuality?,
        val wasAudioQualityChanged: Boolean,
    ) : SourceStoreActions

    /** The remote receiver offers the subtitle [tracks] for source [sourceId]. */
    data class AvailableSubtitles(val sourceId: String, val tracks: List<SubtitleTrack>) : SourceStoreActions

    /** The remote receiver offers the audio [tracks] for source [sourceId]. */
    data class AvailableAudio(val sourceId: String, val tracks: List<AudioTrack>) : SourceStoreActions

    /** The engine's window of source [sourceId] is now [windowInformation]. */
    data class WindowChanged(val sourceId: String, val windowInformation: WindowInformation) : SourceStoreActions
}
