package com.bitmovin.player.core.renderer

import android.content.Context
import android.os.Handler
import com.bitmovin.media3.common.Metadata
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.media3.exoplayer.Renderer
import com.bitmovin.media3.exoplayer.metadata.MetadataDecoderFactory
import com.bitmovin.player.api.DeviceDescription
import com.bitmovin.player.core.metadata2.CallbackMetadataDecoderFactory
import com.bitmovin.media3.exoplayer.metadata.MetadataRenderer as EngineMetadataRenderer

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
) : DefaultRenderersFactory(context) {
    /**
     * The engine's metadata renderer decodes ID3 and emsg through [CallbackMetadataDecoderFactory],
     * which reports each decoded metadata with the renderer's index (whose reading period the
     * listener looks up).
     */
    override fun createRenderers(eventHandler: Handler): Array<Renderer> =
        super.createRenderers(eventHandler).mapIndexed { index, renderer ->
            if (renderer.trackType != TRACK_TYPE_METADATA) {
                renderer
            } else {
                EngineMetadataRenderer(
                    CallbackMetadataDecoderFactory(MetadataDecoderFactory.DEFAULT) { metadata, time ->
                        onMetadataDecodedListener(metadata, time, index)
                    },
                )
            }
        }.toTypedArray()

    private companion object {
        /** The engine's C.TRACK_TYPE_METADATA. */
        const val TRACK_TYPE_METADATA = 5
    }
}
