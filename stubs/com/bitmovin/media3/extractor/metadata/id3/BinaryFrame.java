// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A frame kept as its raw bytes.
package com.bitmovin.media3.extractor.metadata.id3;

public final class BinaryFrame extends Id3Frame {
    public final byte[] data;

    public BinaryFrame(String id, byte[] data) {
        super(id);
        this.data = data;
    }
}
