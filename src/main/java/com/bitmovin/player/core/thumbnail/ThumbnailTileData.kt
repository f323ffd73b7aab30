package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.core.media.Resolution

/**
 * The grid of a segment's image: [columns] by [rows] tiles of [tileSize].
 */
internal data class ThumbnailTileData(val tileSize: Resolution, val columns: Int, val rows: Int)
