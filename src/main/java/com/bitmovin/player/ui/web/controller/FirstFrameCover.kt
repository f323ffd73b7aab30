/*
 * Keeps a cover view up until video is visible: shown at construction and on each source load,
 * hidden on the first rendered frame unless isHideFirstFrame returns true, and hidden on any time
 * change. Assigning a player moves the listeners from the old player to the new one.
 */
package com.bitmovin.player.ui.web.controller

import android.view.View

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.event.on

internal class FirstFrameCover(
    player: Player?,
    private val view: View?,
    private val isHideFirstFrame: () -> Boolean,
) {
    var player = player
        set(newPlayer) {
            field?.let { detachListeners(it) }
            newPlayer?.let { attachListeners(it) }
            field = newPlayer
        }

    init {
        view?.show()
        // The initializer stores the value without calling the setter, so this assignment is what
        // attaches the listeners.
        this.player = player
    }

    private fun onSourceLoad(sourceEvent: SourceEvent.Load) = view?.show()

    private fun onRenderFirstFrame(playerEvent: PlayerEvent.RenderFirstFrame) {
        if (!isHideFirstFrame()) {
            view?.hide()
        }
    }

    private fun onTimeChanged(event: PlayerEvent.TimeChanged) = view?.hide()

    private fun attachListeners(player: Player) {
        player.on(::onSourceLoad)
        player.on(::onRenderFirstFrame)
        player.on(::onTimeChanged)
    }

    private fun detachListeners(player: Player) {
        player.off(::onSourceLoad)
        player.off(::onRenderFirstFrame)
        player.off(::onTimeChanged)
    }
}
