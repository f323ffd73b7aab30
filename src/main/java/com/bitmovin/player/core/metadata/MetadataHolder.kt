package com.bitmovin.player.core.metadata

import com.bitmovin.player.api.metadata.Metadata

/** One timed metadata item and the kind of stream it came from (e.g. "SCTE", "EMSG"). */
internal data class MetadataHolder(val metadata: Metadata, val type: String)
