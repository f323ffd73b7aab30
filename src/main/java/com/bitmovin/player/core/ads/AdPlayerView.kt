package com.bitmovin.player.core.ads

import android.content.Context
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import com.bitmovin.player.core.wiring.VideoAdPlayer

/**
 * Shows the ad player's video, over the whole of [adContainerLayout] (when there is one); hidden
 * until an ad plays.
 */
internal class AdPlayerView(
    context: Context,
    videoAdPlayer: VideoAdPlayer,
    adContainerLayout: ViewGroup?
) : PlayerView(context) {
    init {
        player = videoAdPlayer.player
        useController = false
        visibility = GONE
        adContainerLayout?.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
