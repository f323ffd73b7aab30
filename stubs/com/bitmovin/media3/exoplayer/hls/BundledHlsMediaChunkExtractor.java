// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The extractor of an HLS media chunk, with the multivariant playlist's format of the chunk's variant
// and the timestamp adjuster of its discontinuity sequence.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.util.TimestampAdjuster;
import com.bitmovin.media3.extractor.Extractor;
import com.bitmovin.media3.extractor.ExtractorInput;

import java.io.IOException;

public final class BundledHlsMediaChunkExtractor {
    public final Extractor extractor;
    public final Format multivariantPlaylistFormat;
    public final TimestampAdjuster timestampAdjuster;

    public BundledHlsMediaChunkExtractor(Extractor extractor, Format multivariantPlaylistFormat, TimestampAdjuster timestampAdjuster) {
        this.extractor = extractor;
        this.multivariantPlaylistFormat = multivariantPlaylistFormat;
        this.timestampAdjuster = timestampAdjuster;
    }

    public void init(androidx.media3.extractor.ExtractorOutput output) {
        extractor.init(output);
    }

    /** Reads from the input; false once its end is reached. */
    public boolean read(ExtractorInput input) throws IOException {
        return extractor.read(input, new androidx.media3.extractor.PositionHolder()) == Extractor.RESULT_CONTINUE;
    }
}
