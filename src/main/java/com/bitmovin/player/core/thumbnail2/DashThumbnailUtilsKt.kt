/*
 * Holds helpers for DASH thumbnails. One reads a representation's tile grid from an essential
 * property under either of two DASH-IF thumbnail tile scheme URIs. The other tests whether a time
 * in seconds falls inside a period window.
 */
package com.bitmovin.player.core.thumbnail2

import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.dash.manifest.Representation
import com.bitmovin.player.core.media.LiveOffsetUtil
import com.bitmovin.player.core.tile.TileLayoutUtils

private val thumbnailTileSchemes = listOf(
    "http://dashif.org/thumbnail_tile",
    "http://dashif.org/guidelines/thumbnail_tile"
)

internal fun Representation.getTileDimensions(): Pair<Int, Int> {
    return parseTileDimensions()
}

// Reads the tile grid from the thumbnail tile property, falling back to a single tile
private fun Representation.parseTileDimensions(): Pair<Int, Int> {
    // The first property with a matching scheme wins; the first part of the split layout becomes
    // the column count and the last the row count, and with no such property it is 1 by 1.
    return essentialProperties.firstOrNull { it.schemeIdUri in thumbnailTileSchemes }?.value?.let { TileLayoutUtils.splitTileLayout(it) }
        ?.let { it.first().toInt() to it.last().toInt() } ?: (1 to 1)
}

internal fun isWithinPeriod(
    time: Double,
    startTimeSeconds: Double,
    durationUs: Long,
): Boolean {
    // Both bounds are inclusive: with a start of 10 s and a duration of 5 s, times from 10.0
    // through 15.0 are accepted.
    return (time >= startTimeSeconds) && (
        durationUs == C.TIME_UNSET || time <= startTimeSeconds + LiveOffsetUtil.microsecondsToSeconds(durationUs)
        )
}
