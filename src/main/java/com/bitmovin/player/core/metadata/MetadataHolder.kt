package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.Metadata

/** Metadata with the type it came as. */
internal class MetadataHolder(val metadata: Metadata, val type: String)
