/*
 * Builds an untagged MediaItem from a SourceConfig. It also maps the source type to the MIME type
 * that the builder helper sets.
 */
package com.bitmovin.player.core.media

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType

internal fun SourceConfig.createMediaItem(
    streamKeys: List<StreamKey>?,
    playerConfig: PlayerConfig
): MediaItem {
    return createMediaItemBuilder(this, streamKeys, playerConfig).build()
}

internal fun SourceConfig.getSourceMimeType(): String {
    // The when covers every SourceType, so a new type will not compile until it is mapped here.
    // Progressive is always reported as MP4.
    return when (this.type) {
        SourceType.Dash -> MediaFormat.Dash.mimeType
        SourceType.Hls -> MediaFormat.Hls.mimeType
        SourceType.Smooth -> MediaFormat.SmoothStreaming.mimeType
        SourceType.Progressive -> MediaFormat.ContainerFormat.Mp4.mimeType
    }
}
