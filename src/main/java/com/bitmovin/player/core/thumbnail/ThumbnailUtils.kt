/*
 * Picks a thumbnail for a time and resolution in two steps: first choose one track from the list
 * by resolution distance, then binary-search its thumbnails for one whose start to end range
 * covers the time. Also decides whether image playlists of live windows may be parsed.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.core.media.Resolution
import com.bitmovin.player.core.media.distance
import org.slf4j.LoggerFactory

internal val logger = LoggerFactory.getLogger(DefaultThumbnailService::class.java)

/**
 * Blocked only for live windows whose tweaks flag is off; non-live windows are never blocked.
 */
internal fun isLiveImageParsingBlocked(window: Timeline.Window, config: TweaksConfig) = window.isLive &&
    config.enableImageMediaPlaylistThumbnailParsingForLive.not()

// Prefers the previous thumbnail if it still covers the given time.
private fun selectThumbnail(
    index: Int,
    thumbnails: List<Thumbnail>,
    time: Double
) = if (index > 0 && thumbnails[index - 1].end >= time) thumbnails[index - 1] else thumbnails[index]

/**
 * Falls back to the last track when none is adaptive; an empty list gives null.
 */
private fun List<ParsedThumbnailTrack>.findClosestSegment(playbackTime: Resolution): ParsedThumbnailTrack? =
    this.filterIsInstance<ParsedThumbnailTrack.AdaptiveThumbnailTrack>()
        .minByOrNull { distance(it.resolution, playbackTime) } ?: this.lastOrNull()

private fun ParsedThumbnailTrack?.findThumbnail(time: Double): Thumbnail? {
    val thumbnails = this?.thumbnails ?: return null
    // Needs thumbnails sorted by start. The comparison returns 0 for a thumbnail covering the
    // time, 1 when the thumbnail lies after it, and -1 when it lies before.
    val index = thumbnails.binarySearch {
        when {
            it.start <= time && it.end >= time -> 0
            it.start > time -> 1
            else -> -1
        }
    }

    return when {
        // For thumbnails [0,10] and [10,20] at time 10, the search may land on index 1, but index
        // 0 ends at 10 so [0,10] is returned; a time in a gap or outside all ranges gives a
        // negative index and null.
        index >= 0 -> selectThumbnail(index, thumbnails, time)
        else -> null
    }
}

internal fun ParsedThumbnailTrack?.getThumbnail(time: Double): Thumbnail? = findThumbnail(time)

internal fun List<ParsedThumbnailTrack>.getClosestSegment(playbackTime: Resolution) = findClosestSegment(playbackTime)
