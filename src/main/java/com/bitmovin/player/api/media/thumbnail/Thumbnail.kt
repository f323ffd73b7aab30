package com.bitmovin.player.api.media.thumbnail

import android.net.Uri
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The thumbnail for the times [start] to [end] (seconds): the region [x], [y], [width], [height]
 * (pixels) of the image at [uri]; [text] is the image reference it was read from.
 */
@Serializable
data class Thumbnail(
    val start: Double,
    val end: Double,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    @Contextual val uri: Uri,
    val text: String,
)
