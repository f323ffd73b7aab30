package com.bitmovin.player.core.source

/** The controls of the playback that is running. */
internal interface PlaybackControls {
    val isLive: Boolean

    /** The speed the user set. */
    var playbackSpeed: Float

    /** A rate that overrides [playbackSpeed] until it is set back to 0. */
    fun setPlaybackRate(speed: Float)

    /** Moves playback to [time] seconds from the live edge (not positive). */
    fun timeShift(time: Double)
}
