/*
 * Maps a playback time to one tile of a thumbnail sprite sheet. The segment's duration is split
 * evenly over columns × rows tiles, which are laid out row by row.
 */
package com.bitmovin.player.core.thumbnail

import android.net.Uri
import com.bitmovin.player.api.media.thumbnail.Thumbnail

internal class ThumbnailCreator : ThumbnailFactory {
    override fun createThumbnail(
        timeSeconds: Double,
        tileData: ThumbnailTileData,
        segmentData: ThumbnailSegmentData
    ): Thumbnail {
        val tileDuration = segmentData.duration / (tileData.columns * tileData.rows)
        // Example: a 60 s segment starting at 0 s with 5 columns and 2 rows gives 6 s tiles. A
        // time of 33 s yields index 5, which spans 30 to 36 s and sits at column 0, row 1.
        val startTileIndex = ((timeSeconds - segmentData.startTime) / tileDuration).toInt()
        val tileStartSeconds = segmentData.startTime + startTileIndex * tileDuration
        val tileEndSeconds =
            segmentData.startTime + (startTileIndex + 1) * tileDuration
        val tileOffsetX = startTileIndex % tileData.columns * tileData.tileSize.width
        val tileOffsetY = startTileIndex / tileData.columns * tileData.tileSize.height
        return Thumbnail(
            tileStartSeconds,
            tileEndSeconds,
            tileOffsetX,
            tileOffsetY,
            tileData.tileSize.width,
            tileData.tileSize.height,
            Uri.parse(segmentData.url),
            segmentData.url
        )
    }
}
