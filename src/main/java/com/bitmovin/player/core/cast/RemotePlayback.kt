package com.bitmovin.player.core.cast

import android.os.SystemClock
import com.bitmovin.player.api.SeekMode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.casting.PlayerState
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.source.PlaybackControls
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.video.VideoQualityDefaults
import com.bitmovin.player.core.video.VideoQualityService
import com.bitmovin.player.event.PrivateCastEvent
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The receiver's last reported state (null until one came), kept from the messages of
 * [castMessagingService] until disposed.
 */
internal class RemoteStateHolder(private val castMessagingService: CastMessagingService) : RemoteDurationObserver {
    var state: PlayerState? = null
        private set

    private val listener = { event: PrivateCastEvent.PlayerState -> state = event.playerState }

    init {
        castMessagingService.subscribe(PrivateCastEvent.PlayerState::class, listener)
    }

    /** The receiver's duration in seconds (-1 while unknown). */
    val duration: Double
        get() = state?.duration ?: -1.0

    override fun dispose() = castMessagingService.unsubscribe(listener)
}

/** The controls of the receiver's playback, through the current session's media client. */
internal class RemotePlaybackControls(
    private val castContext: CastContext,
    private val eventEmitter: PlayerEventEmitter,
    private val remoteState: RemoteStateHolder,
) : PlaybackControls {
    private val client get() = castContext.getCurrentCastSession()?.remoteMediaClient

    override val isLive: Boolean
        get() = remoteState.duration == Double.POSITIVE_INFINITY

    override var playbackSpeed: Float
        get() = remoteState.state?.playbackSpeed ?: 1f
        set(speed) {
            client?.setPlaybackRate(speed.toDouble())
        }

    override fun setPlaybackRate(speed: Float) {
        client?.setPlaybackRate(if (speed > 0) speed.toDouble() else playbackSpeed.toDouble())
    }

    /** A live receiver shifts to [time] seconds from its live edge; other items have no shift. */
    override fun timeShift(time: Double) = timeShiftTo(time, false)

    override fun timeShiftTo(targetTime: Double, completeBufferInAdvance: Boolean) {
        if (isLive) seek(remoteState.state!!.currentTime + targetTime.coerceAtMost(0.0))
    }

    override fun getDroppedFrames(): Int = 0

    override fun setSeekMode(mode: SeekMode?) {}

    override fun replay() {
        seek(0.0)
        play()
    }

    override fun play() {
        client?.play()
    }

    override fun pause() {
        client?.pause()
    }

    override fun seekToSource(source: Source, time: Double) = seek(time)

    override fun seek(time: Double) {
        val client = client ?: return
        eventEmitter.emit(PlayerEvent.Seek())
        client.seek(MediaSeekOptions.Builder().setPosition((time * 1000).toLong()).build())
        eventEmitter.emit(PlayerEvent.Seeked())
    }

    override fun seekInCurrentSource(time: Double, accurate: Boolean) = seek(time)

    override fun dispose() {}
}

/**
 * Turns the receiver's state into the store's playback state and the player's events (Play,
 * Playing, Paused, PlaybackFinished with their cast events), and hands the store's Play and Paused
 * asked for while connected on to the receiver, until disposed.
 */
internal class RemoteStateConverter(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val castMessagingService: CastMessagingService,
    private val controls: PlaybackControls,
) : CafStateConverter {
    private val scope = scopeProvider.createMainScope()
    private var lastTime = -1.0
    private var lastState = PlayerState.IDLE

    private val listener = { event: PrivateCastEvent.PlayerState ->
        if (store.connection.connectionState.value.isConnected()) onPlayerState(event.playerState)
    }

    init {
        castMessagingService.subscribe(PrivateCastEvent.PlayerState::class, listener)
        scope.launch {
            store.playbackState.state.flow.collect {
                if (!store.connection.connectionState.value.isConnected()) return@collect
                when (it) {
                    PlaybackState.Play -> controls.play()
                    PlaybackState.Paused -> controls.pause()
                    else -> {}
                }
            }
        }
    }

    private fun onPlayerState(remote: PlayerState) {
        val time = remote.currentTime
        val state = store.playbackState.state.value
        // The store follows the receiver playing; a pause or end only when the receiver changed to it, as
        // a play asked for here may not have reached it yet. The cast events tell the receiver's changes.
        if (remote.state == PlayerState.PLAYING && state != PlaybackState.Playing) {
            if (state != PlaybackState.Play) setState(PlaybackState.Play, PlayerEvent.Play(time))
            setState(PlaybackState.Playing, PlayerEvent.Playing(time))
        }
        if (remote.state != lastState) {
            when (remote.state) {
                PlayerState.PLAYING -> eventEmitter.emit(PlayerEvent.CastPlaying())
                PlayerState.PAUSED -> {
                    if (state.isActive()) setState(PlaybackState.Paused, PlayerEvent.Paused(time))
                    eventEmitter.emit(PlayerEvent.CastPaused())
                }
                PlayerState.ENDED -> {
                    if (state != PlaybackState.Finished) setState(PlaybackState.Finished, PlayerEvent.PlaybackFinished())
                    eventEmitter.emit(PlayerEvent.CastPlaybackFinished())
                }
            }
        }
        if (time != lastTime) eventEmitter.emit(PlayerEvent.CastTimeUpdated())
        lastState = remote.state
        lastTime = time
    }

    private fun setState(state: PlaybackState, event: PlayerEvent) {
        store.dispatch(StoreActions.PlaybackStateChanged(state))
        eventEmitter.emit(event)
    }

    override fun dispose() {
        castMessagingService.unsubscribe(listener)
        scope.cancel()
    }
}

/**
 * The receiver's times: its duration as it reports it; an item on the receiver has no time shift,
 * latency or latency control here, and the configs set are only kept.
 */
internal class RemoteTimeService(private val remoteState: RemoteStateHolder) : TimeService {
    override val duration: Double get() = remoteState.duration
    override val liveEdgeTime: Double get() = remoteState.state?.currentTime ?: 0.0
    override val latency: Double get() = 0.0
    override val maxTimeShift: Double get() = 0.0
    override val timeShift: Double get() = 0.0
    override var targetLatency: Double = -1.0
    private var catchup: LowLatencySynchronizationConfig? = null
    private var fallback: LowLatencySynchronizationConfig? = null
    override val catchupConfig: LowLatencySynchronizationConfig? get() = catchup
    override val fallbackConfig: LowLatencySynchronizationConfig? get() = fallback

    override fun setCatchupConfig(catchupConfig: LowLatencySynchronizationConfig) {
        catchup = catchupConfig
    }

    override fun setFallbackConfig(fallbackConfig: LowLatencySynchronizationConfig) {
        fallback = fallbackConfig
    }

    override fun getCurrentTime(): Long = SystemClock.elapsedRealtime()

    override fun attachPlaybackService(playbackService: PlaybackControls) {}

    override fun dispose() {}
}

/** The receiver reports no video quality: it plays its own choice. */
internal class RemoteVideoQualityService : VideoQualityService {
    override val playbackVideoData: VideoQuality get() = VideoQualityDefaults.AUTO

    override fun dispose() {}
}
