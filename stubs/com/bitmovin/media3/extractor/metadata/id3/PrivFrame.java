// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Private data (PRIV).
package com.bitmovin.media3.extractor.metadata.id3;

public final class PrivFrame extends Id3Frame {
    public final String owner;
    public final byte[] privateData;

    public PrivFrame(String owner, byte[] privateData) {
        super("PRIV");
        this.owner = owner;
        this.privateData = privateData;
    }
}
