package com.bitmovin.player.core.media

import kotlin.math.abs

/**
 * A resolution in pixels.
 */
data class PlaybackTime(val width: Int, val height: Int)

/** How far two resolutions lie apart: the differences of their widths and heights. */
internal fun distance(a: PlaybackTime, b: PlaybackTime): Int = abs(a.width - b.width) + abs(a.height - b.height)
