/*
 * Delegates format support and decoder creation to a wrapped Media3 factory, then wraps each
 * created decoder in a CallbackMetadataDecoder, so every decoder it hands out reports to the same
 * optional listener.
 */
package com.bitmovin.player.core.metadata2

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Metadata as Media3Metadata
import com.bitmovin.media3.exoplayer.metadata.MetadataDecoderFactory
import com.bitmovin.media3.extractor.metadata.MetadataDecoder

internal class CallbackMetadataDecoderFactory(
    private val metadataDecoderFactory: MetadataDecoderFactory,
    private val metadataListener: ((metadata: Media3Metadata, mediaTimeSeconds: Double) -> Unit)?,
) : MetadataDecoderFactory {
    override fun createDecoder(format: Format): MetadataDecoder {
        val decoder = this.metadataDecoderFactory.createDecoder(format)
        // A null listener is passed through as is, and the wrapper then decodes without any
        // callback.
        return CallbackMetadataDecoder(decoder, this.metadataListener)
    }

    override fun supportsFormat(format: Format): Boolean {
        return this.metadataDecoderFactory.supportsFormat(format)
    }
}
