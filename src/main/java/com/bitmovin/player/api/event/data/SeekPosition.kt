package com.bitmovin.player.api.event.data

import com.bitmovin.player.api.source.Source
import kotlinx.serialization.Serializable

/** A seek's end: the source and the time in it (s). */
@Serializable
data class SeekPosition(val source: Source, val time: Double)
