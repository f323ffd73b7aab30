// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One metadata sample to decode and its time in µs (the renderer's offset included).
package com.bitmovin.media3.extractor.metadata;

public class MetadataInputBuffer {
    public long timeUs;
}
