package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.base.internal.Disposable

/**
 * The thumbnails of one source: [getThumbnail] gives the one for a time in seconds, or null.
 */
internal interface ThumbnailService : Disposable {
    fun getThumbnail(time: Double): Thumbnail?
}
