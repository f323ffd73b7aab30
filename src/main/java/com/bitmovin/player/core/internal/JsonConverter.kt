package com.bitmovin.player.core.internal

import android.net.Uri
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.serializer.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * The Json that the web UI exchanges with its page: events are written with their serial name
 * under `jvmType`, as the registry's instances (core/serialization) write them, defaults included
 * and unknown keys skipped. It registers the events of the registry's player event instance that
 * are in the build, under [Event], and a [Uri] as its string.
 */
internal object JsonConverter {
    val webUi: Json = Json {
        serializersModule = SerializersModule {
            contextual(Uri::class, UriSerializer)
            polymorphic(Event::class) {
                subclass(PlayerEvent.AdBreakStarted::class, AdBreakStartedSerializer)
                subclass(PlayerEvent.AdBreakFinished::class, AdBreakFinishedSerializer)
                subclass(PlayerEvent.AdError::class, AdErrorSerializer)
                subclass(PlayerEvent.AdStarted::class, AdStartedSerializer)
                subclass(PlayerEvent.AdClicked::class, AdClickedSerializer)
                subclass(PlayerEvent.AdFinished::class, AdFinishedSerializer)
                subclass(PlayerEvent.AdQuartile::class, AdQuartileSerializer)
                subclass(PlayerEvent.AdScheduled::class, AdScheduledSerializer)
                subclass(PlayerEvent.AdSkipped::class, AdSkippedSerializer)
                subclass(PlayerEvent.AudioPlaybackQualityChanged::class, AudioPlaybackQualityChangedSerializer)
                subclass(PlayerEvent.CastAvailable::class, CastAvailableSerializer)
                subclass(PlayerEvent.CastPaused::class, CastPausedSerializer)
                subclass(PlayerEvent.CastPlaybackFinished::class, CastPlaybackFinishedSerializer)
                subclass(PlayerEvent.CastPlaying::class, CastPlayingSerializer)
                subclass(PlayerEvent.CastStarted::class, CastStartedSerializer)
                subclass(PlayerEvent.CastStart::class, CastStartSerializer)
                subclass(PlayerEvent.CastStopped::class, CastStoppedSerializer)
                subclass(PlayerEvent.CastTimeUpdated::class, CastTimeUpdatedSerializer)
                subclass(PlayerEvent.CastWaitingForDevice::class, CastWaitingForDeviceSerializer)
                subclass(PlayerEvent.CueEnter::class, CueEnterSerializer)
                subclass(PlayerEvent.CueExit::class, CueExitSerializer)
                subclass(PlayerEvent.Destroy::class, DestroySerializer)
                subclass(PlayerEvent.DroppedVideoFrames::class, DroppedVideoFramesSerializer)
                subclass(PlayerEvent.DvrWindowExceeded::class, DvrWindowExceededSerializer)
                subclass(PlayerEvent.Error::class, PlayerErrorSerializer)
                subclass(PlayerEvent.Warning::class, PlayerWarningSerializer)
                subclass(PlayerEvent.FullscreenEnabled::class, FullscreenEnabledSerializer)
                subclass(PlayerEvent.FullscreenDisabled::class, FullscreenDisabledSerializer)
                subclass(PlayerEvent.FullscreenEnter::class, FullscreenEnterSerializer)
                subclass(PlayerEvent.FullscreenExit::class, FullscreenExitSerializer)
                subclass(PlayerEvent.Impression::class, ImpressionSerializer)
                subclass(PlayerEvent.Metadata::class, MetadataEventSerializer)
                subclass(PlayerEvent.Muted::class, MutedSerializer)
                subclass(PlayerEvent.PlaybackFinished::class, PlaybackFinishedSerializer)
                subclass(PlayerEvent.Active::class, ActiveSerializer)
                subclass(PlayerEvent.Inactive::class, InactiveSerializer)
                subclass(PlayerEvent.SourceAdded::class, SourceAddedSerializer)
                subclass(PlayerEvent.SourceRemoved::class, SourceRemovedSerializer)
                subclass(PlayerEvent.Play::class, PlaySerializer)
                subclass(PlayerEvent.Playing::class, PlayingSerializer)
                subclass(PlayerEvent.Paused::class, PausedSerializer)
                subclass(PlayerEvent.PlaylistTransition::class, PlaylistTransitionSerializer)
                subclass(PlayerEvent.Ready::class, ReadySerializer)
                subclass(PlayerEvent.RenderFirstFrame::class, RenderFirstFrameSerializer)
                subclass(PlayerEvent.Seek::class, SeekSerializer)
                subclass(PlayerEvent.Seeked::class, SeekedSerializer)
                subclass(PlayerEvent.StallEnded::class, StallEndedSerializer)
                subclass(PlayerEvent.StallStarted::class, StallStartedSerializer)
                subclass(PlayerEvent.TimeChanged::class, TimeChangedSerializer)
                subclass(PlayerEvent.TimeShift::class, TimeShiftSerializer)
                subclass(PlayerEvent.TimeShifted::class, TimeShiftedSerializer)
                subclass(PlayerEvent.Unmuted::class, UnmutedSerializer)
                subclass(PlayerEvent.VideoPlaybackQualityChanged::class, VideoPlaybackQualityChangedSerializer)
                subclass(PlayerEvent.VideoSizeChanged::class, VideoSizeChangedSerializer)
                subclass(PlayerEvent.VrStereoChanged::class, VrStereoChangedSerializer)
                subclass(PlayerEvent.VrViewingDirectionChanged::class, VrViewingDirectionChangedSerializer)
                subclass(PlayerEvent.VrViewingDirectionChange::class, VrViewingDirectionChangeSerializer)
                subclass(SourceEvent.AudioAdded::class, SourceAudioAddedSerializer)
                subclass(SourceEvent.AudioTrackAdded::class, AudioTrackAddedSerializer)
                subclass(SourceEvent.AudioTrackChanged::class, AudioTrackChangedSerializer)
                subclass(SourceEvent.AudioChanged::class, AudioChangedSerializer)
                subclass(SourceEvent.AudioTracksChanged::class, AudioTracksChangedSerializer)
                subclass(SourceEvent.AudioQualityChanged::class, AudioQualityChangedSerializer)
                subclass(SourceEvent.AudioQualityAdded::class, AudioQualityAddedSerializer)
                subclass(SourceEvent.AudioQualityRemoved::class, AudioQualityRemovedSerializer)
                subclass(SourceEvent.AudioQualitiesChanged::class, AudioQualitiesChangedSerializer)
                subclass(SourceEvent.AudioRemoved::class, AudioRemovedSerializer)
                subclass(SourceEvent.AudioTrackRemoved::class, AudioTrackRemovedSerializer)
                subclass(SourceEvent.DownloadFinished::class, DownloadFinishedSerializer)
                subclass(SourceEvent.DrmDataParsed::class, DrmDataParsedSerializer)
                subclass(SourceEvent.Error::class, SourceErrorSerializer)
                subclass(SourceEvent.Warning::class, SourceWarningSerializer)
                subclass(SourceEvent.Load::class, LoadSerializer)
                subclass(SourceEvent.Loaded::class, LoadedSerializer)
                subclass(SourceEvent.Unloaded::class, UnloadedSerializer)
                subclass(SourceEvent.MetadataParsed::class, MetadataParsedSerializer)
                subclass(SourceEvent.SubtitleTrackAdded::class, SubtitleTrackAddedSerializer)
                subclass(SourceEvent.SubtitleAdded::class, SubtitleAddedSerializer)
                subclass(SourceEvent.SubtitleTrackChanged::class, SubtitleTrackChangedSerializer)
                subclass(SourceEvent.SubtitleChanged::class, SubtitleChangedSerializer)
                subclass(SourceEvent.SubtitleTrackRemoved::class, SubtitleTrackRemovedSerializer)
                subclass(SourceEvent.SubtitleRemoved::class, SubtitleRemovedSerializer)
                subclass(SourceEvent.SubtitleTracksChanged::class, SubtitleTracksChangedSerializer)
                subclass(SourceEvent.VideoQualityChanged::class, VideoQualityChangedSerializer)
                subclass(SourceEvent.VideoQualityAdded::class, VideoQualityAddedSerializer)
                subclass(SourceEvent.VideoQualityRemoved::class, VideoQualityRemovedSerializer)
                subclass(PlayerEvent.PictureInPictureAvailabilityChanged::class, PictureInPictureAvailabilityChangedSerializer)
                subclass(SourceEvent.AudioDownloadQualityChanged::class, AudioDownloadQualityChangedSerializer)
                subclass(SourceEvent.VideoDownloadQualityChanged::class, VideoDownloadQualityChangedSerializer)
            }
        }
        encodeDefaults = true
        classDiscriminator = "jvmType"
        ignoreUnknownKeys = true
    }
}
