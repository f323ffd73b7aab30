/*
 * Copies a thumbnail with a new uri through the data class copy, leaving every other field
 * unchanged.
 */
package com.bitmovin.player.core.internal

import android.net.Uri
import com.bitmovin.player.api.media.thumbnail.Thumbnail

internal object ThumbnailHelper {
    /** The same thumbnail, at [uri]. */
    @JvmStatic
    fun generateThumbnailWithNewUri(thumbnail: Thumbnail, uri: Uri): Thumbnail = thumbnail.copy(uri = uri)
}
