/*
 * Keeps track of the current cast session source and reports each change of it to the playlist
 * transitioning service. A change happens either when a new session is set or when a CastStopped
 * event clears it. The CastStopped subscription is made at construction and removed in dispose.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playlist.PlaylistTransitioningService
import com.bitmovin.player.core.source.InternalSource

internal class CastStoppedHandler(
    private val eventEmitter: PlayerEventEmitter,
    private val playlistTransitioningService: PlaylistTransitioningService,
) : CastSessionListener {
    private var castSession: InternalSource? = null

    init {
        eventEmitter.on(PlayerEvent.CastStopped::class, ::onCastStopped)
    }

    private fun onCastStopped(@Suppress("UNUSED_PARAMETER") event: PlayerEvent.CastStopped) {
        // The old value is read before clearing, so the service learns which source was left.
        val oldCastSession = castSession
        this.castSession = null

        playlistTransitioningService.onSourceChanged(
            oldSource = oldCastSession,
            newSource = null,
        )
    }

    override fun setCastSession(session: InternalSource?) {
        val oldCastSession = castSession
        this.castSession = session

        playlistTransitioningService.onSourceChanged(
            oldSource = oldCastSession,
            newSource = session,
        )
    }

    override fun dispose() {
        eventEmitter.off(::onCastStopped)
    }
}
