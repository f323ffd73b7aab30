package com.bitmovin.player.api.metadata.scte

import com.bitmovin.player.api.metadata.Metadata
import kotlinx.serialization.Serializable

/** One attribute of an HLS SCTE tag: its [key] and its [value] (unquoted; null when it has none). */
@Serializable
data class ScteMessage(val key: String, val value: String?) : Metadata.Entry
