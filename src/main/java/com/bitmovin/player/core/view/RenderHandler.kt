package com.bitmovin.player.core.view

import android.view.View
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter

/**
 * Joins the player's render events to its view: the view's shutter covers the video until the
 * player reports the first frame rendered (PlaybackController emits it), and covers it again
 * once detached.
 */
internal class RenderHandler(private val eventEmitter: PlayerEventEmitter) {
    private var shutter: View? = null

    fun attach(shutter: View) {
        detach()
        this.shutter = shutter.apply { visibility = View.VISIBLE }
        eventEmitter.on(PlayerEvent.RenderFirstFrame::class, ::onRenderFirstFrame)
    }

    fun detach() {
        eventEmitter.off(PlayerEvent.RenderFirstFrame::class, ::onRenderFirstFrame)
        shutter?.visibility = View.VISIBLE
        shutter = null
    }

    private fun onRenderFirstFrame(event: PlayerEvent.RenderFirstFrame) {
        shutter?.visibility = View.GONE
    }
}
