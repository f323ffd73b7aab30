package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.data.ImpressionData
import com.bitmovin.player.api.source.Source

/**
 * The events of the player.
 */
sealed class PlayerEvent : Event() {
    /** Playback was asked for at [time] seconds. */
    class Play(val time: Double) : PlayerEvent()

    /** Playback paused at [time] seconds. */
    class Paused(val time: Double) : PlayerEvent()

    /** A seek ended. */
    class Seeked : PlayerEvent()

    /** An ad started. */
    class AdStarted : PlayerEvent()

    /** The running ad reached [quartile]. */
    class AdQuartile(val quartile: com.bitmovin.player.api.advertising.AdQuartile) : PlayerEvent()

    /** The running ad ended. */
    class AdFinished : PlayerEvent()

    /** A player error: [code], its [message] and what caused it, [data]. */
    class Error(val code: PlayerErrorCode, val message: String, val data: Any? = null) : PlayerEvent()

    /** A player warning: [code] and its [message]. */
    class Warning(val code: PlayerWarningCode, val message: String) : PlayerEvent()

    class Muted : PlayerEvent()

    class Unmuted : PlayerEvent()

    /** [source] was added to the playlist at [index]. */
    data class SourceAdded(val source: Source, val index: Int) : PlayerEvent()

    /** [source] was removed from the playlist, where it was at [index]. */
    data class SourceRemoved(val source: Source, val index: Int) : PlayerEvent()

    /** Playback moved on from the source [from] to the source [to]. */
    class PlaylistTransition(val from: Source, val to: Source) : PlayerEvent()

    /** The first video frame was rendered. */
    class RenderFirstFrame : PlayerEvent()

    /** [droppedFrames] video frames were dropped within [elapsedTime] seconds. */
    class DroppedVideoFrames(val droppedFrames: Int, val elapsedTime: Double) : PlayerEvent()

    /** The video is now [width] x [height] pixels, shown at [aspectRatio] (width over height). */
    class VideoSizeChanged(val width: Int, val height: Int, val aspectRatio: Float) : PlayerEvent()

    /** The playhead fell out of the time-shift window of a live stream. */
    class DvrWindowExceeded : PlayerEvent()

    /** Playback is running at [time] seconds. */
    class Playing(val time: Double) : PlayerEvent()

    /** The playback position is now [time] seconds. */
    class TimeChanged(val time: Double) : PlayerEvent()

    /** Playback reached the end. */
    class PlaybackFinished : PlayerEvent()

    /** Playback stopped for lack of data. */
    class StallStarted : PlayerEvent()

    /** Playback resumed after a stall. */
    class StallEnded : PlayerEvent()

    /** A seek started. */
    class Seek : PlayerEvent()

    /** A time shift of a live stream to [target] seconds (0 or less: behind the live edge) started. */
    class TimeShift(val target: Double) : PlayerEvent()

    /** Something worth knowing happened to the player. */
    class Info(val message: String) : PlayerEvent()

    /** A time shift of a live stream ended. */
    class TimeShifted : PlayerEvent()

    /** [metadata] of the stream format [type] ("ID3", "EMSG", "SCTE") was reached by the playhead. */
    class Metadata(val metadata: com.bitmovin.player.api.metadata.Metadata, val type: String) : PlayerEvent()

    /** Casting ended; playback is back on this device. */
    class CastStopped : PlayerEvent()

    /** The impression of this playback reached the licensing server. */
    class Impression(val impressionData: ImpressionData) : PlayerEvent()

    /** The player has a source loaded and can play it. */
    class Active : PlayerEvent()

    /** The player has no source loaded. */
    class Inactive : PlayerEvent()

    /** The player was destroyed. */
    class Destroy : PlayerEvent()
}
