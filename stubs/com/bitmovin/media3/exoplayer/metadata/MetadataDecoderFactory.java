// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Makes the metadata decoder for a format.
package com.bitmovin.media3.exoplayer.metadata;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.extractor.metadata.MetadataDecoder;

public interface MetadataDecoderFactory {
    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);
}
