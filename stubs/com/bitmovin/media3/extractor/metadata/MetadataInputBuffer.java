// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One metadata sample to decode: its bytes and its time in µs (the renderer's offset included).
package com.bitmovin.media3.extractor.metadata;

import java.nio.ByteBuffer;

public class MetadataInputBuffer {
    public ByteBuffer data;
    public long timeUs;
}
