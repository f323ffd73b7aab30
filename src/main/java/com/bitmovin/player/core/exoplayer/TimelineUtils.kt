/*
 * Looks up Media3 timeline windows by the source ID held in each media item's tag, and derives
 * manifests, period indices and source IDs from them. Lookups scan windows in order and return the
 * first match. requireWindow, and the HLS manifest and period index lookups built on it, throw
 * when nothing matches; the DASH manifest and window lookups return null instead.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.MediaPeriodId
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.hls.HlsManifest
import com.bitmovin.player.core.media.TimeUtils

private fun Timeline.getWindowAt(windowIndex: Int): Timeline.Window {
    // Allocates a new window on each call, so windows returned to callers are never shared.
    val window = Timeline.Window()
    getWindow(windowIndex, window)

    return window
}

internal fun Timeline.getDashManifest(sourceId: String): DashManifest? {
    return findWindow(sourceId)?.manifest as? DashManifest
}

internal fun Timeline.findPeriodIndex(positionSeconds: Double, sourceId: String): Int? {
    val window = requireWindow(sourceId)

    // No period index is returned for a placeholder window.
    if (window.isPlaceholder) {
        return null
    }

    // An unset window start counts as zero.
    val firstPeriodPosition = window.windowStartTimeMs.takeIf { it != C.TIME_UNSET } ?: 0L
    val reusablePeriod = Timeline.Period()

    // Returns the offset from firstPeriodIndex, not the absolute period index: with periods 3..5
    // and a match in period 4, the result is 1. Because both bounds are inclusive, a position
    // exactly on a boundary matches the earlier period first.
    return (window.firstPeriodIndex..window.lastPeriodIndex).withIndex().firstNotNullOfOrNull { (i, periodIndex) ->
        val period = getPeriod(periodIndex, reusablePeriod)
        // The position in seconds becomes milliseconds relative to the window start, so 12.5 s
        // with a 2000 ms start gives 10500.
        if (isPositionInPeriod(period, TimeUtils.secondsToMilliseconds(positionSeconds) - firstPeriodPosition)) i else null
    }
}

internal fun Timeline.getSourceIdForPeriod(mediaPeriodId: MediaPeriodId): String? {
    val period = getPeriodByUid(mediaPeriodId.periodUid, Timeline.Period())
    return getWindowOrNull(period.windowIndex)
        ?.mediaItem
        ?.getSourceId()
}

/**
 * Both bounds are inclusive, and an unset duration leaves the period open-ended.
 */
private fun isPositionInPeriod(period: Timeline.Period, positionUs: Long): Boolean {
    return period.positionInWindowMs <= positionUs && (
            period.durationMs == C.TIME_UNSET ||
                (period.positionInWindowMs + period.durationMs >= positionUs)
            )
}

internal fun Timeline.getWindowOrNull(windowIndex: Int): Timeline.Window? {
    return if (windowIndex >= 0 && windowIndex < windowCount) {
        getWindowAt(windowIndex)
    } else {
        null
    }
}

internal fun Timeline.getHlsManifest(sourceId: String): HlsManifest? {
    val manifest = requireWindow(sourceId).manifest
    return manifest as? HlsManifest
}

private fun Timeline.findWindowEntry(sourceId: String): Pair<Int, Timeline.Window>? {
    val window = Timeline.Window()

    // The media item of every window checked before the match must carry a String tag, or
    // getSourceId throws before the match is reached.
    for (i in 0 until windowCount) {
        getWindow(i, window)
        if (window.mediaItem.getSourceId() == sourceId) {
            return Pair(i, window)
        }
    }

    return null
}

internal fun Timeline.requireWindow(sourceId: String): Timeline.Window =
    findWindow(sourceId)
        ?: throw NoSuchElementException("No ExoPlayer window found for source with ID $sourceId")

internal fun Timeline.findWindow(sourceId: String): Timeline.Window? =
    findWindowEntry(sourceId)?.second

internal fun Timeline.findWindowIndex(sourceId: String): Int? =
    findWindowEntry(sourceId)?.first
