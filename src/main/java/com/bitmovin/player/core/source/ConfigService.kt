package com.bitmovin.player.core.source

import com.bitmovin.player.api.PlayerConfig

/** The player's configuration and the settings derived from it. */
internal interface ConfigService {
    val playerConfig: PlayerConfig

    /** Seconds of slack before playback counts as having left the DVR window. */
    val dvrWindowMargin: Double
}
