/*
 * Parsed thumbnail tracks, where an adaptive track carries a resolution used to choose among
 * tracks; a single-quality track is chosen only when no adaptive track exists and it is last in
 * the list.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.core.media.Resolution

internal sealed class ParsedThumbnailTrack {
    abstract val thumbnails: List<Thumbnail>

    data class AdaptiveThumbnailTrack(
        override val thumbnails: List<Thumbnail>,
        val resolution: Resolution,
    ) : ParsedThumbnailTrack()

    data class SingleQualityThumbnailTrack(
        override val thumbnails: List<Thumbnail>
    ) : ParsedThumbnailTrack()
}
