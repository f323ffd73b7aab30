// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Makes the metadata decoder for a format; the default one decodes ID3 and emsg.
package com.bitmovin.media3.exoplayer.metadata;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.extractor.metadata.MetadataDecoder;
import com.bitmovin.media3.extractor.metadata.emsg.EventMessageDecoder;
import com.bitmovin.media3.extractor.metadata.id3.Id3Decoder;

public interface MetadataDecoderFactory {
    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);

    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            return "application/id3".equals(format.sampleMimeType) || "application/x-emsg".equals(format.sampleMimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            if ("application/id3".equals(format.sampleMimeType)) return new Id3Decoder();
            if ("application/x-emsg".equals(format.sampleMimeType)) return new EventMessageDecoder();
            throw new IllegalArgumentException("Attempted to create decoder for unsupported MIME type: " + format.sampleMimeType);
        }
    };
}
