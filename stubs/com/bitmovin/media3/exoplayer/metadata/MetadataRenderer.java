// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The metadata renderer: plays the metadata tracks whose formats its decoder factory supports,
// decoding each sample through a decoder of that factory. The stand-in reads no samples; it keeps
// the factory that its owner gives it.
package com.bitmovin.media3.exoplayer.metadata;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.Renderer;
import com.bitmovin.media3.exoplayer.RendererCapabilities;

public final class MetadataRenderer implements Renderer, RendererCapabilities {
    /** C.TRACK_TYPE_METADATA */
    private static final int TRACK_TYPE_METADATA = 5;

    private final MetadataDecoderFactory decoderFactory;

    public MetadataRenderer(MetadataDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int getTrackType() {
        return TRACK_TYPE_METADATA;
    }

    @Override
    public RendererCapabilities getCapabilities() {
        return this;
    }

    @Override
    public int supportsFormat(Format format) {
        return decoderFactory.supportsFormat(format) ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }
}
