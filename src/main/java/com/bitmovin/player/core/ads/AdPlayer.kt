package com.bitmovin.player.core.ads

import android.view.View
import com.bitmovin.player.core.wiring.VideoAdPlayer

/**
 * The player that plays the ads ([videoAdPlayer]) and the view that shows them, shown only while an
 * ad plays.
 */
internal class AdPlayer(val videoAdPlayer: VideoAdPlayer, private val adPlayerView: AdPlayerView) {
    fun show() {
        adPlayerView.visibility = View.VISIBLE
    }

    fun hide() {
        adPlayerView.visibility = View.GONE
    }
}
