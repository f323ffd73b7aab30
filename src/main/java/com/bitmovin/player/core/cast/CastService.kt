package com.bitmovin.player.core.cast

import android.content.Intent
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.data.CastPayload
import com.bitmovin.player.core.casting.CastRemoteControl
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.source.CastPlaybackController
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.TimeService
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.SessionManagerListener

/** What a cast session takes playback from and gives it back to. */
internal interface CastHandover {
    /** Stops playback on this device and loads it on the receiver from where it is here (or its start). */
    fun toReceiver(fromStart: Boolean = false)

    /** Goes on playing on this device from the receiver's position [time] in seconds. */
    fun toLocal(time: Double)
}

/**
 * The player's casting; a player that no cast session has joined plays on this device. While a
 * session of [castContext] is connected, playback runs on its receiver through [castPlayer]:
 * the store is connected, and [handover] moved playback there (and back when the session ends).
 */
internal class CastService(
    private val playerStore: PlayerStore,
    private val castContext: CastContext?,
    private val eventEmitter: PlayerEventEmitter? = null,
    private val handover: CastHandover? = null,
    /** The playback api of the receiver (null: the player has no cast side). */
    val castPlayer: CastPlaybackController? = null,
    /** The receiver's times (null: the player has no cast side). */
    val timeService: TimeService? = null,
) : CastRemoteControl {
    private var remoteTime = 0.0

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarting(session: CastSession) {
            eventEmitter?.emit(PlayerEvent.CastWaitingForDevice(CastPayload(session.castDevice?.friendlyName)))
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            playerStore.dispatch(StoreActions.ConnectionStateChanged(ConnectionState.Connected))
            handover?.toReceiver()
            eventEmitter?.emit(PlayerEvent.CastStarted(session.castDevice?.friendlyName))
        }

        override fun onSessionEnding(session: CastSession) {
            remoteTime = playerStore.playbackState.currentTime.value
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            if (!playerStore.connection.connectionState.value.isConnected()) return
            eventEmitter?.emit(PlayerEvent.CastStopped())
            playerStore.dispatch(StoreActions.ConnectionStateChanged(ConnectionState.Disconnected))
            handover?.toLocal(remoteTime)
        }
    }

    init {
        castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
    }

    /** Playback runs on a receiver: the store is connected and the framework holds a connected cast session. */
    override val isCasting: Boolean
        get() = playerStore.connection.connectionState.value.isConnected() &&
            castContext?.getCurrentCastSession()?.isConnected == true

    /** Whether the framework sees a receiver to cast to. */
    val isCastAvailable: Boolean
        get() = castContext != null && castContext.castState != CastState.NO_DEVICES_AVAILABLE

    /**
     * Connects to the receiver (the framework's device; an app's route dialog is not shown here) and,
     * once connected, plays there: CastStart, CastWaitingForDevice, then CastStarted. Without a
     * receiver, or with a session already there, nothing happens.
     */
    fun castVideo() {
        if (!isCastAvailable || castContext!!.getCurrentCastSession() != null) return
        eventEmitter?.emit(PlayerEvent.CastStart())
        castContext.sessionManager.startSession(Intent())
    }

    /** A source loaded while casting plays on the receiver, from its start. */
    fun onSourceLoaded() {
        if (isCasting) handover?.toReceiver(fromStart = true)
    }

    /** Ends the cast session, if there is one; playback comes back to this device. */
    fun castStop() {
        castContext?.sessionManager?.endCurrentSession(true)
    }
}
