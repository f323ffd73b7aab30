package com.bitmovin.player.core.tile

/**
 * Tile layouts are written "<columns>x<rows>", e.g. "5x4".
 */
internal object TileLayoutUtils {
    fun splitTileLayout(layout: String): List<String> = layout.split('x')
}
