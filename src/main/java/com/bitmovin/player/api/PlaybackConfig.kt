package com.bitmovin.player.api

import kotlinx.serialization.Serializable

/**
 * How playback behaves: whether a live stream may be shifted back in time, and which audio and
 * video tracks are offered ([MediaFilter]: by how well the device plays them).
 */
@Serializable
data class PlaybackConfig(
    val isTimeShiftEnabled: Boolean = true,
    val audioFilter: MediaFilter = MediaFilter.Strict,
    val videoFilter: MediaFilter = MediaFilter.Strict,
)

/**
 * Which tracks are offered: [Strict] those the device plays, [Loose] also those beyond its
 * capabilities, [None] all of them.
 */
enum class MediaFilter { Strict, Loose, None }
