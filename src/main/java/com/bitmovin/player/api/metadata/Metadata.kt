package com.bitmovin.player.api.metadata

import kotlinx.serialization.Serializable

/**
 * Timed metadata found in a stream: its [entries] and the playback time in seconds they start at.
 * Equal entries at an equal time are equal metadata.
 */
@Serializable
data class Metadata(val entries: List<Entry>, val startTime: Double) {
    /** One item of metadata (an ID3 frame, an event message, …). */
    interface Entry

    fun length(): Int = entries.size

    operator fun get(index: Int): Entry = entries[index]
}
