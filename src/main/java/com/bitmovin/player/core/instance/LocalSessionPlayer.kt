/*
 * Adapts a SessionInstance to the LocalPlayer interface. Reads of time, speed, dropped frames and
 * state go to the session and its store, the time-shift window to the time service, and the played
 * qualities to the track handler. Each control call is passed on to the session.
 */
package com.bitmovin.player.core.instance

import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.core.audio2.AudioQualityDefaults
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.source.LocalPlayer
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.track.TrackHandler
import com.bitmovin.player.core.video.VideoQualityDefaults

/**
 * The playback api of this device: the player's [session], its [timeService] and [trackHandler].
 * The player offers no ad scheduling, skipping or bitrate cap here, so those calls do nothing.
 */
internal class LocalSessionPlayer(
    private val session: SessionInstance,
    private val timeService: TimeService,
    private val trackHandler: TrackHandler,
    override val lowLatency: LowLatencyApi,
    override val vrApi: VrApi,
) : LocalPlayer {
    override val bufferLength: Double? get() = null
    /**
     * This is the store's playback time, not the engine's raw position (session.currentTime).
     */
    override val currentTime: Double get() = session.playbackTime
    override val currentVideoFrameRate: Float get() = 0f
    override val droppedVideoFrames: Int get() = session.droppedVideoFrames
    override val maxTimeShift: Double get() = timeService.maxTimeShift
    /**
     * Never null: until the track handler reports a quality this returns AUTO, and video below
     * works the same way.
     */
    override val playbackAudioData get() = trackHandler.audioQuality ?: AudioQualityDefaults.AUTO
    override val playbackSpeed: Float get() = session.playbackSpeed
    /**
     * Both offsets are zero, so currentTime gets no shift to absolute or relative time.
     */
    override val playbackTimeOffsetToAbsoluteTime: Double get() = 0.0
    override val playbackTimeOffsetToRelativeTime: Double get() = 0.0
    override val playbackVideoData get() = trackHandler.videoQuality ?: VideoQualityDefaults.AUTO
    override val timeShift: Double get() = timeService.timeShift
    override val isAd: Boolean get() = session.isAd
    override val isLive: Boolean get() = session.isLive
    /**
     * At most one of these three is true; in Play (asked for, before the engine advances) or
     * Finished, all are false.
     */
    override val isPaused: Boolean get() = session.playbackState == PlaybackState.Paused
    override val isPlaying: Boolean get() = session.playbackState == PlaybackState.Playing
    override val isStalled: Boolean get() = session.playbackState == PlaybackState.Stalled

    override fun pause() = session.pause()

    /**
     * While an ad pre-roll holds content, the session only records the request, and playback
     * starts when content resumes.
     */
    override fun play() = session.play()

    override fun rejectMaxVideoBitrate(maxBitrate: Int) {}

    override fun scheduleAd(adItem: AdItem) {}

    override fun seek(position: Double) = session.seek(position)

    override fun setPlaybackSpeed(speed: Float) {
        // The session ignores this while no source is loaded.
        session.playbackSpeed = speed
    }

    override fun skipAd() {}

    override fun stopRemoteMedia() {}

    override fun timeShift(time: Double) = session.timeShift(time)
}
