package com.bitmovin.player.api.metadata.daterange

import com.bitmovin.player.api.metadata.Metadata
import kotlinx.serialization.Serializable

/** An HLS `EXT-X-DATERANGE` tag: its id, class, start (s since the epoch) and duration (s). */
@Serializable
data class DateRangeMetadata(
    val id: String,
    val classLabel: String?,
    val startDate: Double,
    val duration: Double?,
    val attributes: Map<String, String> = emptyMap(),
) : Metadata.Entry
