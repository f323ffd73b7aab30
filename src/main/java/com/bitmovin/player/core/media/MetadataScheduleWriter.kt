package com.bitmovin.player.core.media

/**
 * The schedule that a source's metadata translators fill: items with their start and duration
 * (µs of playback time).
 */
internal interface MetadataScheduleWriter<T> {
    fun add(trackItem: T, start: Long, duration: Long = 0)

    /** Drops every item. */
    fun clear()
}
