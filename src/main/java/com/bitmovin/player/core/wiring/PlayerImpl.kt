/*
 * Implements the public player by delegation. Playback commands and speed go to the cast
 * receiver's engine while casting and to the local session otherwise. State flags, current time
 * and media info always come from the session or the track handler. Duration, time shift and
 * maximum time shift prefer the casting values and otherwise come from the low-latency
 * controller's time service. Volume and mute are kept in the store as one value, which each setter
 * copies with one field changed. Event listeners are registered on the event emitter.
 */
package com.bitmovin.player.core.wiring

import android.os.Handler
import android.view.ViewGroup
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.core.cast.CastService
import com.bitmovin.player.core.drm2.DrmSessionManagerCache
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.instance.SessionInstance
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.lowlatency.LowLatencyController
import com.bitmovin.player.core.messages.DeficiencyEmitter
import com.bitmovin.player.core.session.NetworkService
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.VolumeController
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.timer.ContextProvider
import com.bitmovin.player.core.track.TrackHandler
import com.bitmovin.player.core.view.PlayerViewSide
import com.bitmovin.player.core.view.RenderHandler
import com.bitmovin.player.core.view.SurfaceHandler
import com.bitmovin.player.core.view.UiHandler
import kotlin.reflect.KClass

/**
 * The player: loading and playback go to its session, events to its emitter, and its view joins
 * the session through the surface, render and UI handlers.
 */
@Suppress("UNUSED_PARAMETER")
internal class PlayerImpl(
    override val config: PlayerConfig,
    handler: Handler,
    val eventEmitter: PlayerEventEmitter,
    private val store: Store,
    configService: ConfigService,
    deficiencyEmitter: DeficiencyEmitter,
    networkService: NetworkService,
    override val buffer: BufferApi,
    private val trackHandler: TrackHandler,
    contextProvider: ContextProvider,
    private val volumeController: VolumeController,
    private val drmSessionManagerCache: DrmSessionManagerCache,
    override val vr: VrApi,
    private val cast: CastService,
    private val lowLatencyController: LowLatencyController,
    private val sessionInstance: SessionInstance,
    override val surfaceHandler: SurfaceHandler,
    override val renderHandler: RenderHandler,
    override val uiHandler: UiHandler,
) : Player, PlayerViewSide {
    override val adContainer: ViewGroup
        get() = sessionInstance.adContainerLayout

    override val isAd: Boolean
        get() = sessionInstance.isAd

    override val currentTime: Double
        get() = sessionInstance.playbackTime

    /**
     * While casting, the duration comes from the cast service's time service, because the engine
     * has no duration value. When not casting, or when that chain ends in null, the low-latency
     * controller's time service answers.
     */
    override val duration: Double
        get() = remote?.let { cast.timeService }?.duration ?: lowLatencyController.timeService.duration

    override val isLive: Boolean
        get() = sessionInstance.isLive

    /**
     * The engine's timeShift is non-null, so while casting it always wins; otherwise the
     * low-latency time service answers, as it does for maxTimeShift.
     */
    override val timeShift: Double
        get() = remote?.timeShift ?: lowLatencyController.timeService.timeShift

    override val maxTimeShift: Double
        get() = remote?.maxTimeShift ?: lowLatencyController.timeService.maxTimeShift

    override val lowLatency: LowLatencyApi
        get() = lowLatencyController.lowLatency

    /**
     * Casting state and availability are the cast service's, read on each access.
     */
    override val isCasting: Boolean
        get() = cast.isCasting

    /**
     * Calls the session's load before notifying the cast service; if the session's load throws,
     * the cast service is not told.
     */
    override fun load(sourceConfig: SourceConfig) {
        sessionInstance.load(sourceConfig)
        cast.onSourceLoaded()
    }

    // While casting, playback goes to the receiver's playback api; the store follows its state and time.
    private val remote: PlayerEngine?
        get() = cast.castPlayer?.takeIf { cast.isCasting }

    override fun destroy() = sessionInstance.destroy()

    /**
     * The engine's play returns Unit, never null, so while casting the elvis never falls through
     * and only the receiver plays; when not casting, remote is null and only the session plays.
     * The same holds for pause, seek and timeShift.
     */
    override fun play() = remote?.play() ?: sessionInstance.play()

    override fun pause() = remote?.pause() ?: sessionInstance.pause()

    override fun seek(time: Double) = remote?.seek(time) ?: sessionInstance.seek(time)

    override fun timeShift(offset: Double) = remote?.timeShift(offset) ?: sessionInstance.timeShift(offset)

    /**
     * Track lists and selections come from the track handler whether or not casting.
     */
    override val availableSubtitles get() = trackHandler.availableSubtitles

    override val subtitle get() = trackHandler.subtitle

    override fun setSubtitle(trackId: String?) = trackHandler.setSubtitle(trackId)

    override val audio get() = trackHandler.audio

    override fun setAudio(trackId: String) = trackHandler.setAudio(trackId)

    override val availableAudioQualities get() = trackHandler.availableAudioQualities

    override val audioQuality get() = trackHandler.audioQuality

    override fun setAudioQuality(qualityId: String) = trackHandler.setAudioQuality(qualityId)

    override val availableVideoQualities get() = trackHandler.availableVideoQualities

    override val videoQuality get() = trackHandler.videoQuality

    override fun setVideoQuality(qualityId: String) = trackHandler.setVideoQuality(qualityId)

    /**
     * Null when there is no source provider, no current source, or no thumbnail service for that
     * source.
     */
    override fun getThumbnail(time: Double): Thumbnail? =
        sessionInstance.sourceProvider?.currentSource?.thumbnailService?.getThumbnail(time)

    override fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<in E>) =
        eventEmitter.on(eventClass, eventListener)

    override fun <E : Event> off(eventListener: EventListener<in E>) = eventEmitter.off(eventListener)

    override val source: Source?
        get() = sessionInstance.sourceProvider?.currentSource

    override fun <E : Event> on(eventClass: KClass<E>, eventListener: (E) -> Unit) =
        eventEmitter.on(eventClass, eventListener)

    override fun <E : Event> off(eventClass: KClass<E>, eventListener: (E) -> Unit) =
        eventEmitter.off(eventClass, eventListener)

    override fun <E : Event> off(eventListener: (E) -> Unit) = eventEmitter.off(eventListener)

    /**
     * Each flag compares the same single session state, so at most one of isPlaying, isPaused and
     * isStalled is true; for example, Stalled gives false, false, true. These flags read the
     * session even while casting.
     */
    override val isPlaying get() = sessionInstance.playbackState == PlaybackState.Playing

    override val isPaused get() = sessionInstance.playbackState == PlaybackState.Paused

    override val isStalled get() = sessionInstance.playbackState == PlaybackState.Stalled

    // The volume is the store's; VolumeController hands it to the engine and emits Muted/Unmuted.
    override var volume: Int
        get() = store.playerState.volume.value.level
        set(level) = store.playerState.volume.run { set(value.copy(level = level)) }

    override val isMuted get() = store.playerState.volume.value.isMuted

    /**
     * Copying keeps the level, so muting at volume 40 and then unmuting leaves the level at 40;
     * only the isMuted flag changes.
     */
    override fun mute() = store.playerState.volume.run { set(value.copy(isMuted = true)) }

    override fun unmute() = store.playerState.volume.run { set(value.copy(isMuted = false)) }

    /**
     * Reads and writes go to the engine while casting, with the same Unit-based fallback to the
     * session as play.
     */
    override var playbackSpeed: Float
        get() = remote?.playbackSpeed ?: sessionInstance.playbackSpeed
        set(speed) {
            remote?.setPlaybackSpeed(speed) ?: sessionInstance.run { playbackSpeed = speed }
        }

    override val droppedVideoFrames get() = sessionInstance.droppedVideoFrames

    /**
     * Same value as videoQuality, taken from the track handler rather than the session.
     */
    override val playbackVideoData get() = trackHandler.videoQuality

    /**
     * Audio playback data come from the session, unlike video playback data.
     */
    override val playbackAudioData get() = sessionInstance.playbackAudioData

    override val isCastAvailable get() = cast.isCastAvailable

    override fun castVideo() = cast.castVideo()

    override fun castStop() = cast.castStop()
}
