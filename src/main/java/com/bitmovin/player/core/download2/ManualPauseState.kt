package com.bitmovin.player.core.download2

/** A manual pause or resume of a download manager that was asked for and not yet confirmed. */
internal enum class ManualPauseState {
    None,
    Paused,
    Resumed,
}
