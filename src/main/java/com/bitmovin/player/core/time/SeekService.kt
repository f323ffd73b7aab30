package com.bitmovin.player.core.time

import com.bitmovin.player.api.source.Source

/**
 * Seeks to [time] seconds within [source]; [gapPredictorEnabled] lets the seek land off a sync
 * sample.
 */
internal interface SeekService {
    fun seek(source: Source, time: Double, gapPredictorEnabled: Boolean)
}
