package com.bitmovin.player.core.media

import kotlin.math.abs

/**
 * A resolution in pixels.
 */
data class Resolution(val width: Int, val height: Int)

/** How far two resolutions lie apart: the differences of their widths and heights. */
internal fun distance(a: Resolution, b: Resolution): Int = abs(a.width - b.width) + abs(a.height - b.height)
