// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Decodes one metadata sample; null when it holds nothing.
package com.bitmovin.media3.extractor.metadata;

import com.bitmovin.media3.common.Metadata;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer);
}
