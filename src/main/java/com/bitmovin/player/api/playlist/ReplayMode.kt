package com.bitmovin.player.api.playlist

/**
 * Where a replay starts: at the first or at the last source of the playlist.
 */
enum class ReplayMode {
    FirstSource,
    LastSource
}
