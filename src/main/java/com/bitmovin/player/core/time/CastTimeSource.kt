/*
 * Mirrors the playback time reported by a cast receiver. On construction it subscribes to
 * player-state messages, copies each message's current time into currentTime, and stops listening
 * on dispose. Time shift and live latency are always zero.
 */
package com.bitmovin.player.core.time

import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.event.PrivateCastEvent

internal class CastTimeSource(
    private val castMessagingService: CastMessagingService
) : TimeSource {

    override val maxTimeShift: Double
        get() = 0.0
    override var currentTime: Double = 0.0
        private set
    override val liveLatency: Double
        get() = 0.0

    init {
        castMessagingService.subscribe(PrivateCastEvent.PlayerState::class, ::onPlayerState)
    }

    override fun dispose() {
        castMessagingService.unsubscribe(::onPlayerState)
    }

    private fun onPlayerState(playerStateEvent: PrivateCastEvent.PlayerState) {
        currentTime = playerStateEvent.playerState.currentTime
    }
}
