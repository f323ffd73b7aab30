package com.bitmovin.player.core.wiring

import android.content.Context
import com.bitmovin.player.api.PlayerConfig

internal object VideoAdPlayerFactory {
    /** The ad player plays on a plain media player, so none of [playerConfig]'s tweaks apply to it. */
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, playerConfig: PlayerConfig): VideoAdPlayer = VideoAdPlayer(context)
}
