package com.bitmovin.player.api.source

/**
 * Where playback of a source starts: [startOffset] seconds from [startOffsetTimelineReference]
 * (when null: from the end of a live stream, from the start otherwise).
 */
data class SourceOptions(
    val startOffset: Double? = null,
    val startOffsetTimelineReference: TimelineReferencePoint? = null
)
