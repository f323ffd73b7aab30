// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads what a data reader (an open data source) gives, from a position; hands on to androidx.media3's
// DefaultExtractorInput.
package com.bitmovin.media3.extractor

import androidx.media3.common.DataReader

class DefaultExtractorInput(dataReader: DataReader, position: Long, length: Long) :
    ExtractorInput,
    androidx.media3.extractor.ExtractorInput by androidx.media3.extractor.DefaultExtractorInput(dataReader, position, length)
