/*
 * Turns an InternalSource into a MediaItem through the shared builder helper. It tags the item
 * with the source id, so the media item can be matched back to its source.
 */
package com.bitmovin.player.core.media

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.core.source.InternalSource

internal fun InternalSource.toMediaItem(
    streamKeys: List<StreamKey>?,
    playerConfig: PlayerConfig
): MediaItem {
    return createMediaItemBuilder(config, streamKeys, playerConfig).apply {
        setTag(id)
    }.build()
}
