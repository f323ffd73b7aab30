// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Metadata decoded from a stream (opaque here).
package com.bitmovin.media3.common;

public class Metadata {
    /** One decoded item: an ID3 frame, an event message, … */
    public interface Entry {}

    private final Entry[] entries;
    /** The time the metadata is presented at, or {@link C#TIME_UNSET}. */
    public final long presentationTimeUs;

    public Metadata(Entry... entries) {
        this(C.TIME_UNSET, entries);
    }

    public Metadata(long presentationTimeUs, Entry... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    public Metadata copyWithPresentationTimeUs(long presentationTimeUs) {
        return new Metadata(presentationTimeUs, entries);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Metadata)) return false;
        Metadata that = (Metadata) other;
        return presentationTimeUs == that.presentationTimeUs && java.util.Arrays.equals(entries, that.entries);
    }

    @Override
    public int hashCode() {
        return 31 * java.util.Arrays.hashCode(entries) + Long.hashCode(presentationTimeUs);
    }
}
