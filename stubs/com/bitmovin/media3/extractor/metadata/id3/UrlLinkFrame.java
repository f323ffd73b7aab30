// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A URL link frame (W...).
package com.bitmovin.media3.extractor.metadata.id3;

public final class UrlLinkFrame extends Id3Frame {
    public final String description;
    public final String url;

    public UrlLinkFrame(String id, String description, String url) {
        super(id);
        this.description = description;
        this.url = url;
    }
}
