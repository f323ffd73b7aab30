/*
 * Each image playlist's url is resolved against the multivariant base URI and loaded, and its text
 * is read into a flat list of thumbnails. That list is wrapped in an adaptive or a single-quality
 * track. Tile layout, running start time and pending duration carry from line to line within one
 * playlist.
 */
package com.bitmovin.player.core.imp

import com.bitmovin.player.core.media.Resolution
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.thumbnail.PlaylistLoaderResult
import com.bitmovin.player.core.thumbnail.ThumbnailFactory
import com.bitmovin.player.core.thumbnail.ThumbnailLoader
import com.bitmovin.player.core.thumbnail.ThumbnailLoaderResult
import com.bitmovin.player.core.thumbnail.ThumbnailSegmentData
import com.bitmovin.player.core.thumbnail.ThumbnailTileData
import com.bitmovin.player.core.thumbnail.ParsedThumbnailTrack
import com.bitmovin.player.core.tile.TileLayoutUtils
import java.net.URI

/**
 * Loads the image media playlists of an HLS source and cuts each segment (`#EXTINF` and its url)
 * into the tiles that the last `#EXT-X-TILES` tag before it describes (RESOLUTION of a tile,
 * LAYOUT columns x rows; one whole image without one). A playlist that fails to load is reported
 * and skipped.
 */
internal class ImpThumbnailParser(
    private val loader: ThumbnailLoader,
    private val thumbnailFactory: ThumbnailFactory,
    private val deficiencyService: DeficiencyService,
) {
    /**
     * Tracks keep the input playlists' order, and mapNotNull drops the playlists that failed.
     */
    suspend fun parse(result: PlaylistLoaderResult.ImageMediaPlaylist): List<ParsedThumbnailTrack> =
        result.playlists.mapNotNull { playlist ->
            val url = URI(result.baseUri).resolve(playlist.uri).toString()
            // A failed load emits its warning and yields null.
            when (val loaded = loader.load(url)) {
                is ThumbnailLoaderResult.Failure -> null.also { deficiencyService.emit(loaded.warning) }
                is ThumbnailLoaderResult.Success -> {
                    val thumbnails = parseMediaPlaylist(url, loaded.data.decodeToString())
                    // A resolution from the image stream tag makes the track adaptive.
                    playlist.resolution?.let { ParsedThumbnailTrack.AdaptiveThumbnailTrack(thumbnails, it) }
                        ?: ParsedThumbnailTrack.SingleQualityThumbnailTrack(thumbnails)
                }
            }
        }

    private fun parseMediaPlaylist(url: String, text: String) = buildList {
        // Until a tiles tag appears, a segment is one tile of unknown (-1) resolution.
        var tileData = ThumbnailTileData(Resolution(-1, -1), 1, 1)
        // The sum of the earlier segments' durations.
        var startTime = 0.0
        var duration: Double? = null
        text.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            when {
                line.startsWith("#EXT-X-TILES") -> {
                    val attributes = parseAttributes(line)
                    val layout = attributes["LAYOUT"]?.let { TileLayoutUtils.splitTileLayout(it) }
                    // A tiles tag applies to every later segment until the next one; a missing
                    // LAYOUT gives a 1x1 layout.
                    tileData = ThumbnailTileData(
                        parseResolution(attributes["RESOLUTION"]) ?: Resolution(-1, -1),
                        layout?.first()?.toInt() ?: 1,
                        layout?.last()?.toInt() ?: 1,
                    )
                }
                line.startsWith("#EXTINF:") -> duration = line.removePrefix("#EXTINF:").substringBefore(',').toDouble()
                line.startsWith("#") -> Unit
                else -> {
                    // A segment without a preceding EXTINF gets duration 0.
                    val segment = ThumbnailSegmentData(startTime, duration ?: 0.0, URI(url).resolve(line).toString())
                    val tileCount = tileData.columns * tileData.rows
                    // The middle of each tile's time picks that tile.
                    for (tile in 0 until tileCount) {
                        // For example, start 10, duration 6 and a 2x2 layout give times 10.75,
                        // 12.25, 13.75 and 15.25.
                        val time = startTime + (tile + 0.5) * segment.duration / tileCount
                        add(thumbnailFactory.createThumbnail(time, tileData, segment))
                    }
                    startTime += segment.duration
                    // Cleared so the next segment cannot reuse this duration.
                    duration = null
                }
            }
        }
    }
}
