package com.bitmovin.player.api.offline

import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType

/** A source played from the device's storage, with the key set id of its offline licence, if any. */
class OfflineSourceConfig(url: String, type: SourceType, val drmId: ByteArray?) : SourceConfig(url, type)
