package com.bitmovin.player.api

/**
 * Where a seek lands: exactly at the asked time, or at a sync frame next to, closest to or before it.
 */
enum class SeekMode {
    Exact,
    NextSync,
    ClosestSync,
    PreviousSync
}
