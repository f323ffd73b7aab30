package com.bitmovin.player.core.dash2;

import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;

/**
 * Single segment base holding the parser's active scope offset from when it was built, since
 * super's constructor takes no availabilityTimeOffset.
 */
public class OffsetSingleSegmentBase extends SegmentBase.SingleSegmentBase implements SegmentOffsetProvider {
    private final long offsetUs;
    /**
     * @param initialization         The initialization {@link RangedUri}.
     * @param timescale              The timescale of the segment.
     * @param presentationTimeOffset The presentation time offset.
     * @param indexStart             The byte offset of the index data in the segment.
     * @param indexLength            The length of the index data in the segment.
     * @param offsetUs               The availabilityTimeOffset in microseconds, or -9223372036854775807 if none.
     */
    public OffsetSingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long indexStart, long indexLength, long offsetUs) {
        super(initialization, timescale, presentationTimeOffset, indexStart, indexLength);
        this.offsetUs = offsetUs;
    }

    @Override
    public long getOffsetUs() {
        return offsetUs;
    }
}
