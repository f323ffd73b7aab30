package com.bitmovin.player.api.metadata.scte

import com.bitmovin.player.api.metadata.Metadata

/** One attribute of an HLS SCTE tag: its [key] and its [value] (unquoted; null when it has none). */
data class ScteMessage(val key: String, val value: String?) : Metadata.Entry
