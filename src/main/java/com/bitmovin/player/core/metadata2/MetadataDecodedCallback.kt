package com.bitmovin.player.core.metadata2

import com.bitmovin.media3.common.Metadata

/**
 * Told of each piece of metadata the player decodes, with its time in seconds and its type.
 */
internal interface MetadataDecodedCallback {
    fun onMetadataDecoded(metadata: Metadata, time: Double, periodIndex: Int?)
}
