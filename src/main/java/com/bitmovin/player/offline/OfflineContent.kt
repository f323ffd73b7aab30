package com.bitmovin.player.offline

import com.bitmovin.player.api.offline.ResourceIdentifierCallback
import com.bitmovin.player.api.source.SourceConfig

/**
 * A source kept for offline playback: its config and the folder, under [rootFolder], named by
 * [contentID], that its downloads and states are kept in.
 */
class OfflineContent(
    val contentID: String,
    val rootFolder: String,
    val sourceConfig: SourceConfig,
    val resourceIdentifierCallback: ResourceIdentifierCallback? = null,
)
