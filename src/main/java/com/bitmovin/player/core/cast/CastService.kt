package com.bitmovin.player.core.cast

import com.bitmovin.player.core.casting.CastRemoteControl
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.store.PlayerStore
import com.google.android.gms.cast.framework.CastContext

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
}
