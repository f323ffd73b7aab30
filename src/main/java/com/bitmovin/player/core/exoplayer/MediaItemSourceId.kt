/*
 * Reads a media item's source ID from its String tag, throwing when none is attached.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.common.MediaItem

internal fun MediaItem.getSourceId(): String =
    localConfiguration?.tag as? String
        ?: throw NullPointerException("MediaItem has no source ID attached as a tag")
