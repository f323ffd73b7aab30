/*
 * Keeps the parsed thumbnail tracks for lookup: addTracks appends to the list, clear empties it,
 * and getThumbnail picks the track closest to a resolution and then the thumbnail covering a time.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.core.media.Resolution

internal class DefaultThumbnailTimelineStore : ThumbnailTimelineStore {

    private var tracks = emptyList<ParsedThumbnailTrack>()

    override fun getThumbnail(time: Double, resolution: Resolution): Thumbnail? {
        return tracks.getClosestSegment(resolution).getThumbnail(time)
    }

    override fun addTracks(tracks: List<ParsedThumbnailTrack>) {
        this.tracks = this.tracks + tracks
    }

    override fun clear() {
        tracks = emptyList()
    }
}
