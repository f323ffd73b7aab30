package com.bitmovin.player.core.cast

import com.bitmovin.player.core.casting.CastRemoteControl
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.store.PlayerStore
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState

/**
 * The player's casting; a player that no cast session has joined plays on this device.
 */
internal class CastService(
    private val playerStore: PlayerStore,
    private val castContext: CastContext?,
) : CastRemoteControl {
    /** Playback runs on a receiver: the store is connected and the framework holds a connected cast session. */
    override val isCasting: Boolean
        get() = playerStore.connection.connectionState.value.isConnected() &&
            castContext?.getCurrentCastSession()?.isConnected == true

    /** Whether the framework sees a receiver to cast to. */
    val isCastAvailable: Boolean
        get() = castContext != null && castContext.castState != CastState.NO_DEVICES_AVAILABLE

    /**
     * Choosing a receiver takes the framework's route dialog in an activity, which the player does
     * not show: a cast starts from the app's cast button, and the player follows its session.
     */
    fun castVideo() {}

    /** Ends the cast session, if there is one; playback comes back to this device. */
    fun castStop() {
        castContext?.sessionManager?.endCurrentSession(true)
    }
}
