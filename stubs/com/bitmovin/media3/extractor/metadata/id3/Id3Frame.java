// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An ID3 frame: its four-letter id.
package com.bitmovin.media3.extractor.metadata.id3;

import com.bitmovin.media3.common.Metadata;

public abstract class Id3Frame implements Metadata.Entry {
    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }
}
