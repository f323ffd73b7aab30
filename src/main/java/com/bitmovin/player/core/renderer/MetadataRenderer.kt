package com.bitmovin.player.core.renderer

import android.content.Context
import com.bitmovin.media3.common.Metadata
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.player.api.DeviceDescription

/**
 * The player's renderers, with a metadata renderer that reports each decoded metadata (with its
 * start time in seconds and the index of the renderer's reading period) and each rendered frame.
 * The decoding and rendering are the engine's; this holds what they report to.
 */
internal class MetadataRenderer(
    context: Context,
    private val onMetadataDecodedListener: (Metadata, Double, Int) -> Unit,
    private val onFrameRenderedBlock: () -> Unit,
    private val shouldApplyTtmlRegionWorkaround: () -> Boolean,
    private val devicesThatRequireSurfaceWorkaround: List<DeviceDescription>,
) : DefaultRenderersFactory(context)
