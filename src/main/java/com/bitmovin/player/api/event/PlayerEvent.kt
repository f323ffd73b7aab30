package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.data.CastPayload
import com.bitmovin.player.api.event.data.ImpressionData
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.source.Source
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The events of the player.
 */
@Serializable
sealed class PlayerEvent : Event() {
    /** Playback was asked for at [time] seconds. */
    @Serializable class Play(val time: Double) : PlayerEvent()

    /** Playback paused at [time] seconds. */
    @Serializable class Paused(val time: Double) : PlayerEvent()

    /** A seek ended. */
    @Serializable class Seeked : PlayerEvent()

    /** An ad started. */
    @Serializable class AdStarted : PlayerEvent()

    /** The running ad reached [quartile]. */
    @Serializable class AdQuartile(val quartile: com.bitmovin.player.api.advertising.AdQuartile) : PlayerEvent()

    /** The running ad ended. */
    @Serializable class AdFinished : PlayerEvent()

    /** A player error: [code], its [message] and what caused it, [data]. */
    @Serializable class Error(val code: PlayerErrorCode, val message: String, @Transient val data: Any? = null) : PlayerEvent()

    /** A player warning: [code] and its [message]. */
    @Serializable class Warning(val code: PlayerWarningCode, val message: String) : PlayerEvent()

    @Serializable class Muted : PlayerEvent()

    @Serializable class Unmuted : PlayerEvent()

    /** [source] was added to the playlist at [index]. */
    @Serializable data class SourceAdded(val source: Source, val index: Int) : PlayerEvent()

    /** [source] was removed from the playlist, where it was at [index]. */
    @Serializable data class SourceRemoved(val source: Source, val index: Int) : PlayerEvent()

    /** Playback moved on from the source [from] to the source [to]. */
    @Serializable class PlaylistTransition(val from: Source, val to: Source) : PlayerEvent()

    /** The first video frame was rendered. */
    @Serializable class RenderFirstFrame : PlayerEvent()

    /** [droppedFrames] video frames were dropped within [elapsedTime] seconds. */
    @Serializable class DroppedVideoFrames(val droppedFrames: Int, val elapsedTime: Double) : PlayerEvent()

    /** The video is now [width] x [height] pixels, shown at [aspectRatio] (width over height). */
    @Serializable class VideoSizeChanged(val width: Int, val height: Int, val aspectRatio: Float) : PlayerEvent()

    /** The playhead fell out of the time-shift window of a live stream. */
    @Serializable class DvrWindowExceeded : PlayerEvent()

    /** Playback is running at [time] seconds. */
    @Serializable class Playing(val time: Double) : PlayerEvent()

    /** The playback position is now [time] seconds. */
    @Serializable class TimeChanged(val time: Double) : PlayerEvent()

    /** Playback reached the end. */
    @Serializable class PlaybackFinished : PlayerEvent()

    /** Playback stopped for lack of data. */
    @Serializable class StallStarted : PlayerEvent()

    /** Playback resumed after a stall. */
    @Serializable class StallEnded : PlayerEvent()

    /** A seek started. */
    @Serializable class Seek : PlayerEvent()

    /** A time shift of a live stream to [target] seconds (0 or less: behind the live edge) started. */
    @Serializable class TimeShift(val target: Double) : PlayerEvent()

    /** Something worth knowing happened to the player. */
    @Serializable class Info(val message: String) : PlayerEvent()

    /** A time shift of a live stream ended. */
    @Serializable class TimeShifted : PlayerEvent()

    /** [metadata] of the stream format [type] ("ID3", "EMSG", "SCTE") was reached by the playhead. */
    @Serializable class Metadata(@Contextual val metadata: com.bitmovin.player.api.metadata.Metadata, val type: String) : PlayerEvent()

    /** Casting ended; playback is back on this device. */
    @Serializable class CastStopped : PlayerEvent()

    /** The impression of this playback reached the licensing server. */
    @Serializable class Impression(val impressionData: ImpressionData) : PlayerEvent()

    /** The player has a source loaded and can play it. */
    @Serializable class Active : PlayerEvent()

    /** The player has no source loaded. */
    @Serializable class Inactive : PlayerEvent()

    /** The player was destroyed. */
    @Serializable class Destroy : PlayerEvent()

    // The events below are those that the web UI passes on to its page (ui/web/controller).

    /** The player is ready to play. */
    @Serializable class Ready : PlayerEvent()

    /** Casting was asked for. */
    @Serializable class CastStart : PlayerEvent()

    /** Casting started on the receiver [deviceName] (null: unknown). */
    @Serializable class CastStarted(val deviceName: String?) : PlayerEvent()

    /** A receiver is being connected: [castPayload]. */
    @Serializable data class CastWaitingForDevice(val castPayload: CastPayload) : PlayerEvent()

    @Serializable class CastAvailable : PlayerEvent()

    @Serializable class CastPaused : PlayerEvent()

    @Serializable class CastPlaying : PlayerEvent()

    @Serializable class CastPlaybackFinished : PlayerEvent()

    @Serializable class CastTimeUpdated : PlayerEvent()

    @Serializable class CueEnter : PlayerEvent()

    @Serializable class CueExit : PlayerEvent()

    @Serializable class AdBreakStarted : PlayerEvent()

    @Serializable class AdBreakFinished : PlayerEvent()

    @Serializable class AdScheduled : PlayerEvent()

    @Serializable class AdSkipped : PlayerEvent()

    @Serializable class AdClicked : PlayerEvent()

    @Serializable class AdError : PlayerEvent()

    @Serializable class VideoPlaybackQualityChanged : PlayerEvent()

    /** The audio quality being played changed from [oldAudioQuality] to [newAudioQuality] (null: unknown). */
    @Serializable class AudioPlaybackQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : PlayerEvent()

    @Serializable class VrStereoChanged : PlayerEvent()

    @Serializable class VrViewingDirectionChange : PlayerEvent()

    @Serializable class VrViewingDirectionChanged : PlayerEvent()

    @Serializable class FullscreenEnabled : PlayerEvent()

    @Serializable class FullscreenDisabled : PlayerEvent()

    @Serializable class FullscreenEnter : PlayerEvent()

    @Serializable class FullscreenExit : PlayerEvent()

    @Serializable class PictureInPictureAvailabilityChanged : PlayerEvent()

    @Serializable class AdLinearityChanged : PlayerEvent()

    @Serializable class AdManifestLoad : PlayerEvent()

    @Serializable class AdManifestLoaded : PlayerEvent()

    @Serializable class LicenseValidated : PlayerEvent()

    @Serializable class PictureInPictureEnter : PlayerEvent()

    @Serializable class PictureInPictureExit : PlayerEvent()

    @Serializable class ScalingModeChanged : PlayerEvent()
}
