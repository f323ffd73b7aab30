/*
 * Wires the cast side of one player around the shared cast context and returns the three pieces
 * the rest of the player uses. create builds a messaging service first, then the receiver's time
 * source, remote state, controls and time service on top of it. Next come a CastPlaybackController
 * that drives the receiver and a CastHandover that moves playback between the local engine and the
 * receiver. Sources are looked up through the session instance on every call, so sources loaded
 * later are seen. Both remote track-selection processors are constructed here but not kept in a
 * variable.
 */
package com.bitmovin.player.core.wiring

import android.content.Context
import android.os.Handler
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.audio.RemoteSelectedAudioTrackProcessorFactory
import com.bitmovin.player.core.audio2.CastAudioQualityManagerFactory
import com.bitmovin.player.core.cast.CastConfig
import com.bitmovin.player.core.cast.CastHandover
import com.bitmovin.player.core.cast.CastService
import com.bitmovin.player.core.cast.CastStoppedHandler
import com.bitmovin.player.core.cast.CastTracksResponder
import com.bitmovin.player.core.cast.DefaultCastMessagingService
import com.bitmovin.player.core.cast.RemotePlaybackControls
import com.bitmovin.player.core.cast.RemoteStateConverter
import com.bitmovin.player.core.cast.RemoteStateHolder
import com.bitmovin.player.core.cast.RemoteTimeService
import com.bitmovin.player.core.cast.RemoteVideoQualityService
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.instance.LocalSessionPlayer
import com.bitmovin.player.core.instance.SessionInstance
import com.bitmovin.player.core.lowlatency.CastAwareLowLatencyApi
import com.bitmovin.player.core.lowlatency.TimeServiceLowLatencyApiFactory
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.playlist.PlaylistTransitioningService
import com.bitmovin.player.core.source.CastMediaSourceFactory
import com.bitmovin.player.core.source.CastPlaybackController
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.subtitle2.RemoteSelectedSubtitleTrackProcessor
import com.bitmovin.player.core.time.CastTimeSource
import com.bitmovin.player.core.time.PlaybackTimeProvider
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.track.TrackHandler
import com.google.android.gms.cast.framework.CastContext

/**
 * The player's cast side: its [service] (the player's casting), the [lowLatency] api that follows
 * the receiver while casting, and the receiver's time for the store while casting.
 */
internal class CastSide(val service: CastService, val lowLatency: LowLatencyApi, val remoteTime: PlaybackTimeProvider)

/**
 * Builds the cast side over the framework's cast context: the messaging over the session's
 * channel, the receiver's time, state, tracks and track selections, its playback api, and the
 * handover that loads the session's playlist on the receiver and goes on here when casting stops.
 */
internal object CastComponent {
    /**
     * Statements follow constructor dependencies: messaging comes first, remote state before the
     * controls and time service that take it, and the stopped handler and media source before the
     * controller and handover that use them.
     */
    fun create(
        context: Context,
        playerConfig: PlayerConfig,
        handler: Handler,
        scopeProvider: ScopeProvider,
        eventEmitter: PlayerEventEmitter,
        playerStore: PlayerStore,
        configService: ConfigService,
        sessionInstance: SessionInstance,
        exoPlayer: ExoPlayerAdapter,
        timeService: TimeService,
        localLowLatency: LowLatencyApi,
        trackHandler: TrackHandler,
        vrApi: VrApi,
    ): CastSide {
        // getSharedInstance hands back the process-wide cast context, so every player built here
        // talks to the same cast framework state.
        val castContext = CastContext.getSharedInstance(context)
        val messaging = DefaultCastMessagingService(castContext)
        // The sources of the player's current session, whichever that is.
        val sources = object : SourceProvider {
            // Re-read on each call, so the provider follows whichever source provider the session
            // instance currently holds and is null while it holds none.
            private val current get() = sessionInstance.sourceProvider
            override fun getCurrentSource() = current?.currentSource
            // With no provider this throws IllegalStateException "No source loaded"; getSource
            // throws NoSuchElementException with the id both when there is no provider and when
            // the provider finds no such source.
            override fun requireCurrentSource() = checkNotNull(current) { "No source loaded" }.requireCurrentSource()
            override fun getSource(id: String) = current?.getSource(id) ?: throw NoSuchElementException(id)
            override fun findSource(id: String) = current?.findSource(id)
            // With no provider the playlist is empty, so a handover made before any load builds an
            // empty cast playlist.
            override fun getSources() = current?.sources ?: emptyList()
        }
        // A move between two sources of the playlist (not a new load) is a playlist transition.
        val transitions = object : PlaylistTransitioningService {
            override fun onSourceChanged(oldSource: InternalSource?, newSource: InternalSource?) {
                // All four conditions must hold: the first load (old null), reloading the same
                // instance, and a switch away from a source no longer in the current list emit
                // nothing.
                if (oldSource != null && newSource != null && oldSource !== newSource && oldSource in sources.sources) {
                    eventEmitter.emit(PlayerEvent.PlaylistTransition(oldSource, newSource))
                }
            }
        }
        // The same time source feeds the controller and the remoteTime provider returned at the
        // end, so both report one receiver time.
        val castTimeSource = CastTimeSource(messaging)
        // One remote state is shared by the controls, the time service, the controller and the
        // state converter.
        val remoteState = RemoteStateHolder(messaging)
        val controls = RemotePlaybackControls(castContext, eventEmitter, remoteState)
        val remoteTimeService = RemoteTimeService(remoteState)
        // The handler gets the current source on each move to the receiver (see toReceiver).
        val stoppedHandler = CastStoppedHandler(eventEmitter, transitions)
        val castMediaSource = CastMediaSourceFactory.create(
            playerStore, sources, CastConfig(), castContext, messaging, handler, eventEmitter, configService,
        )
        // The controller's low-latency API is built over the receiver's time service, unlike the
        // local one passed into create.
        val castPlayer = CastPlaybackController(
            playerStore, castContext, messaging, eventEmitter, configService, remoteTimeService, castTimeSource, controls,
            RemoteVideoQualityService(), CastAudioQualityManagerFactory.newInstance(messaging, eventEmitter, sources),
            CastTracksResponder(playerStore, messaging), remoteState, TimeServiceLowLatencyApiFactory.newInstance(remoteTimeService), vrApi,
            stoppedHandler, castMediaSource, RemoteStateConverter(scopeProvider, playerStore, eventEmitter, messaging, controls),
        )
        // The selections made here reach the receiver and the receiver's come back, for the player's lifetime.
        RemoteSelectedAudioTrackProcessorFactory.newInstance(scopeProvider, playerStore, messaging)
        // Neither this processor nor the audio one above is stored.
        RemoteSelectedSubtitleTrackProcessor(scopeProvider, playerStore, messaging)
        val handover = object : CastHandover {
            // Reads the playing flag and time, then pauses the engine and loads the playlist at
            // that time. Playing locally at 42.5 s with fromStart false, the receiver loads at
            // 42.5 s playing; with fromStart true it loads at 0.0.
            override fun toReceiver(fromStart: Boolean) {
                val playing = playerStore.playbackState.state.value.isActive()
                val time = if (fromStart) 0.0 else playerStore.playbackState.currentTime.value
                // Pausing comes after both reads, so it cannot change the playing flag sent to the
                // receiver.
                exoPlayer.playWhenReady = false
                val playlist = ComponentProvider.getComponentFactory().createCastPlaylist(sources.sources, playerConfig.remoteControlConfig)
                stoppedHandler.setCastSession(sources.currentSource)
                castMediaSource.load(playlist, time, playing)
            }

            // Seeks the local session to the receiver's time and resumes the engine only while the
            // store still reports an active playback state; otherwise it stays paused as
            // toReceiver left it.
            override fun toLocal(time: Double) {
                sessionInstance.seek(time)
                if (playerStore.playbackState.state.value.isActive()) exoPlayer.playWhenReady = true
            }
        }
        // The cast service gets the handover, the controller and the receiver's time service, and
        // is returned as the cast side's service.
        val service = CastService(playerStore, castContext, eventEmitter, handover, castPlayer, remoteTimeService)
        // The local player wraps the session and its local time, tracks, low-latency and VR APIs,
        // so the cast-aware low-latency API can switch between it and the controller.
        val localPlayer = LocalSessionPlayer(sessionInstance, timeService, trackHandler, localLowLatency, vrApi)
        // remoteTime reads the time source's current time anew on each call, not a snapshot.
        return CastSide(
            service, CastAwareLowLatencyApi(localPlayer, castPlayer, service),
            object : PlaybackTimeProvider { override fun getCurrentTime() = castTimeSource.currentTime },
        )
    }
}
