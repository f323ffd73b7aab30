// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's own SCTE tag of an HLS playlist: its raw attribute list and its time in µs. Tags
// with the same attributes and time are equal, so a refreshed playlist's tags match those seen.
package com.bitmovin.media3.exoplayer.hls.playlist;

import java.util.Objects;

public final class ScteTag {
    public final String attributes;
    public final long timeUs;

    public ScteTag(String attributes, long timeUs) {
        this.attributes = attributes;
        this.timeUs = timeUs;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ScteTag)) return false;
        ScteTag that = (ScteTag) other;
        return timeUs == that.timeUs && attributes.equals(that.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributes, timeUs);
    }
}
