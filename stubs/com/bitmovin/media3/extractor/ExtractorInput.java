// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The input an extractor reads: media3's members, as androidx.media3's ExtractorInput declares them.
package com.bitmovin.media3.extractor;

public interface ExtractorInput extends androidx.media3.extractor.ExtractorInput {
}
