package com.bitmovin.player.api.offline

import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.offline.OfflineContent

/**
 * A source played from the device's storage, with the key set id of its offline licence, if any.
 * One that an offline content manager gives is read from its [offlineContent]'s folder.
 */
class OfflineSourceConfig(url: String, type: SourceType, val drmId: ByteArray?) : SourceConfig(url, type) {
    internal var offlineContent: OfflineContent? = null
}
