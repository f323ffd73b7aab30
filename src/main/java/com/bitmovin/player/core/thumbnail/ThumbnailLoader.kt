package com.bitmovin.player.core.thumbnail

/**
 * Loads the whole resource at a url.
 */
internal interface ThumbnailLoader {
    suspend fun load(url: String): ThumbnailLoaderResult
}
