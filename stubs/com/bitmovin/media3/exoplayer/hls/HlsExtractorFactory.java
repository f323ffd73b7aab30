// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Makes the extractors of HLS media chunks; no member is called.
package com.bitmovin.media3.exoplayer.hls;

public interface HlsExtractorFactory {
}
