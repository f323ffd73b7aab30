package com.bitmovin.player.core.source

import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.playlist.PlaylistOptions

/** The player's configuration and the settings derived from it. */
internal interface ConfigService {
    val playerConfig: PlayerConfig

    /**
     * Seconds of slack before playback counts as having left the DVR window; the player's config
     * has no setting for it, so there is none.
     */
    val dvrWindowMargin: Double get() = 0.0

    var playlistOptions: PlaylistOptions

    /** The device type and platform version, e.g. "tv:14". */
    val userAgent: String

    val platform: String

    /** The app framework the player runs in, or null. */
    val integration: String?

    val licensingUrl: String

    /** Seconds to wait for the licensing answer. */
    val licenseTimeout: Double

    /** Seconds between heartbeats. */
    val heartbeatInterval: Double

    val packageName: String

    val bitrateLimit: Int

    /** Seconds of window a live stream needs before time shift is offered (not positive). */
    val liveMinTimeShiftBufferDepth: Double

    val sdkVersion: String
}
