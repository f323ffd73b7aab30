/*
 * Declares the values and commands of one playback engine. While casting, PlayerImpl takes one
 * from the cast service and sends play, pause, seek, time shift and speed changes to it instead of
 * to its local session. The commands return nothing, and the callers' elvis fallbacks rely on
 * that.
 */
package com.bitmovin.player.core.wiring

import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.vr.VrApi

/**
 * The playback api of one kind of playback (on this device or on a cast receiver): times in
 * seconds.
 */
internal interface PlayerEngine {
    /**
     * The only nullable value here, so readers must handle a missing buffer length.
     */
    val bufferLength: Double?
    val currentTime: Double
    val currentVideoFrameRate: Float
    val droppedVideoFrames: Int
    val lowLatency: LowLatencyApi
    val maxTimeShift: Double
    val playbackAudioData: AudioQuality
    val playbackSpeed: Float
    val playbackTimeOffsetToAbsoluteTime: Double
    val playbackTimeOffsetToRelativeTime: Double
    val playbackVideoData: VideoQuality
    val timeShift: Double
    val vrApi: VrApi
    val isAd: Boolean
    val isLive: Boolean
    val isPaused: Boolean
    val isPlaying: Boolean
    val isStalled: Boolean

    fun pause()

    fun play()

    fun rejectMaxVideoBitrate(maxBitrate: Int)

    fun scheduleAd(adItem: AdItem)

    fun seek(position: Double)

    fun setPlaybackSpeed(speed: Float)

    fun skipAd()

    fun stopRemoteMedia()

    fun timeShift(time: Double)
}
