package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail

/**
 * Cuts the tile that covers [timeSeconds] out of a segment's image.
 */
internal interface ThumbnailFactory {
    fun createThumbnail(timeSeconds: Double, tileData: ThumbnailTileData, segmentData: ThumbnailSegmentData): Thumbnail
}
