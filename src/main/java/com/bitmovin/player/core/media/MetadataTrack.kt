package com.bitmovin.player.core.media

/**
 * The timed metadata of one source: while enabled it follows the playback time set on it and
 * calls the cue listener with each item whose time is reached.
 */
internal interface MetadataTrack<T> {
    fun setOnCueEntered(listener: ((time: Long, item: T) -> Unit)?)

    fun setPlaybackTime(time: Long)

    /** Playback moved on to [time]: the items reached since the last time are entered. */
    fun updateTime(time: Long)

    fun enable()

    fun disable()

    /** Forgets which items were reached. */
    fun reset()
}
