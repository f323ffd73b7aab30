// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Makes the extractor of an HLS media chunk, given the chunk's first bytes to sniff.
package com.bitmovin.media3.exoplayer.hls;

import android.net.Uri;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.util.TimestampAdjuster;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.extractor.ExtractorInput;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HlsExtractorFactory {
    BundledHlsMediaChunkExtractor createExtractor(Uri uri, Format format, List<Format> muxedCaptionFormats, TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders, ExtractorInput sniffingExtractorInput, PlayerId playerId) throws IOException;
}
