package com.bitmovin.player.api.source

/**
 * Where a time offset counts from: the start or the end of the timeline.
 */
enum class TimelineReferencePoint {
    Start,
    End
}
