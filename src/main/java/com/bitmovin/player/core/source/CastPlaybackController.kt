/*
 * Acts as the player engine while a cast session drives playback. Playback state, current time and
 * the pause, stall and playing flags are read from the player store on each access. Time shift,
 * speed, seeking, quality and time offsets are delegated to the injected services. Play and pause
 * emit a playback state through PlaybackStateFlow instead of commanding the receiver directly,
 * except that play from Finished asks the playback service to replay. Bitrate limits and ad
 * scheduling or skipping only emit an unsupported-feature event, and release disposes the
 * collaborators.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.core.audio2.AudioQualityManager
import com.bitmovin.player.core.cast.CafStateConverter
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.cast.CastSessionListener
import com.bitmovin.player.core.cast.CastSourcesMapper
import com.bitmovin.player.core.cast.CastTracksResponder
import com.bitmovin.player.core.cast.RemoteDurationObserver
import com.bitmovin.player.core.cast.getCurrentCastSession
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.store.PlaybackStateFlow
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.time.TimeSource
import com.bitmovin.player.core.video.VideoQualityService
import com.bitmovin.player.core.wiring.PlayerEngine
import com.google.android.gms.cast.framework.CastContext

internal class CastPlaybackController(
    private val store: PlayerStore,
    private val castContext: CastContext,
    private val castMessagingService: CastMessagingService,
    private val eventEmitter: PlayerEventEmitter,
    private val configService: ConfigService,
    private val timeService: TimeService,
    private val playbackTimeProvider: TimeSource,
    private val playbackService: PlaybackControls,
    private val videoQualityService: VideoQualityService,
    private val audioQualityService: AudioQualityManager,
    private val remoteTrackChangeObserver: CastTracksResponder,
    private val remoteDurationObserver: RemoteDurationObserver,
    private val lowLatencyApi: LowLatencyApi,
    vrApi: VrApi,
    private val castSourcesManager: CastSessionListener,
    private val castSourcesMapper: CastSourcesMapper,
    private val cafStateConverter: CafStateConverter,
) : PlayerEngine {

    /**
     * Starts false and is only read, by isAd.
     */
    private var adPlaying = false

    /**
     * Read from the store on every access, so the flags below reflect the latest state rather than
     * a snapshot.
     */
    private val playbackState: PlaybackState
        get() = store.playbackState.state.value

    /**
     * No buffer length is reported, and the frame rate is fixed at zero while casting.
     */
    override val bufferLength: Double?
        get() = null

    override val currentTime: Double
        get() = store.playbackState.currentTime.value

    override val currentVideoFrameRate: Float
        get() = 0F

    override val droppedVideoFrames: Int
        get() {
            // Dropped frames, speed, liveness and time shift come from the services on each read,
            // with no caching here.
            val result = playbackService.getDroppedFrames()
            return result
        }
    override val lowLatency: LowLatencyApi
        get() {
            return lowLatencyApi
        }
    override val maxTimeShift: Double
        get() {
            val result = timeService.maxTimeShift
            return result
        }
    override val playbackAudioData: AudioQuality
        get() {
            val result = audioQualityService.playbackAudioData
            return result
        }
    override val playbackSpeed: Float
        get() {
            val result = playbackService.playbackSpeed
            return result
        }
    override val playbackTimeOffsetToAbsoluteTime: Double
        get() {
            val result = playbackTimeProvider.absoluteTimeOffset()
            return result
        }
    override val playbackTimeOffsetToRelativeTime: Double
        get() {
            val result = playbackTimeProvider.relativeTimeOffset()
            return result
        }
    override val playbackVideoData: VideoQuality
        get() {
            val result = videoQualityService.playbackVideoData
            return result
        }
    override val timeShift: Double
        get() {
            val result = timeService.timeShift
            return result
        }
    override val vrApi: VrApi = vrApi

    override val isAd: Boolean
        get() {
            return adPlaying
        }

    override val isLive: Boolean
        get() {
            val result = playbackService.isLive
            return result
        }

    override val isPaused: Boolean
        get() {
            // Paused and Stalled are matched exactly, while isPlaying leaves the choice of active
            // states to isActive.
            return playbackState == PlaybackState.Paused
        }

    override val isPlaying: Boolean
        get() {
            return playbackState.isActive()
        }

    override val isStalled: Boolean
        get() {
            return playbackState == PlaybackState.Stalled
        }

    override fun pause() {
        // Passes isUserPausing = true so the state is emitted as a user pause; play emits without
        // that flag.
        PlaybackStateFlow.emitPlaybackState(store, eventEmitter, isUserPausing = true)
    }

    override fun play() {
        // From Finished, play starts the media over through replay; any other state, Paused
        // included, emits a new playback state.
        if (playbackState == PlaybackState.Finished) {
            playbackService.replay()
        } else {
            PlaybackStateFlow.emitPlaybackState(store, eventEmitter)
        }
    }

    override fun rejectMaxVideoBitrate(maxBitrate: Int) {
        // The requested bitrate is ignored; only an unsupported-feature event is emitted.
        eventEmitter.unsupportedFeature(
            "Limiting the maximum selectable video bitrate is not supported while connected to a cast-compatible device.",
        )
    }

    override fun scheduleAd(adItem: AdItem) {
        eventEmitter.unsupportedFeature(
            "Scheduling an ad is not supported while connected to a cast-compatible device.",
        )
    }

    /**
     * Seek and time shift values are passed straight to the playback service, with no range check
     * here.
     */
    override fun seek(position: Double) {
        playbackService.seek(position)
    }

    override fun setPlaybackSpeed(speed: Float) {
        playbackService.playbackSpeed = speed
    }

    override fun skipAd() {
        eventEmitter.unsupportedFeature(
            "Skipping an ad is not supported while connected to a cast-compatible device.",
        )
    }

    override fun stopRemoteMedia() {
        // With no current cast session, or a session without a remote media client, this does
        // nothing.
        val session = castContext.getCurrentCastSession()
        session?.remoteMediaClient?.stop()
    }

    override fun timeShift(time: Double) {
        playbackService.timeShift(time)
    }

    fun release() {
        // Disposes each injected service in turn, except that the sources mapper is destroyed
        // rather than disposed. The store, cast context and event emitter are not released here.
        castMessagingService.dispose()
        castSourcesManager.dispose()
        castSourcesMapper.destroy()
        cafStateConverter.dispose()
        remoteTrackChangeObserver.dispose()
        playbackService.dispose()
        playbackTimeProvider.dispose()
        timeService.dispose()
        videoQualityService.dispose()
        audioQualityService.dispose()
        remoteDurationObserver.dispose()
    }
}
