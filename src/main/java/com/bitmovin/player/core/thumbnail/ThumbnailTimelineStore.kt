package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.core.media.Resolution

/**
 * Holds the thumbnail tracks of a source and answers a time with the thumbnail of the track
 * closest to a resolution.
 */
internal interface ThumbnailTimelineStore {
    fun getThumbnail(time: Double, resolution: Resolution): Thumbnail?

    fun addTracks(tracks: List<ParsedThumbnailTrack>)

    fun clear()
}
