package com.bitmovin.player.core.dash2;

/**
 * A segment base that keeps its own availabilityTimeOffset, which
 * OffsetDashManifestParser.buildRepresentation prefers over the parser's active scope.
 */
public interface SegmentOffsetProvider {
    /** The availabilityTimeOffset in microseconds, C.TIME_UNSET where the element set none. */
    long getOffsetUs();
}
