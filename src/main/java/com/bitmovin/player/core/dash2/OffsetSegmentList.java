package com.bitmovin.player.core.dash2;

import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;

import java.util.List;

/**
 * Segment list that keeps its availabilityTimeOffset so
 * OffsetDashManifestParser.buildRepresentation can read it through SegmentOffsetProvider.
 */
public class OffsetSegmentList extends SegmentBase.SegmentList implements SegmentOffsetProvider {
    private final long offsetUs;

    /**
     * @param initialization            A {@link RangedUri} corresponding to initialization data.
     * @param timescale                 The timescale in units per second.
     * @param presentationTimeOffset    The presentation time offset.
     * @param startNumber               The sequence number of the first segment.
     * @param duration                  The duration of each segment.
     * @param segmentTimeline           A segment timeline corresponding to the segments.
     * @param offsetUs                  The availabilityTimeOffset in microseconds.
     * @param mediaSegments             A list of media {@link RangedUri}s.
     * @param timeShiftBufferDepthUs    The time shift buffer depth in microseconds.
     * @param periodStartUnixTimeUs     The period start time in microseconds.
     */
    public OffsetSegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long offsetUs, List<RangedUri> mediaSegments, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
        // The same value goes to super and is kept here. A C.TIME_UNSET value makes
        // buildRepresentation fall back to the parser's scoped offset.
        super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, offsetUs, mediaSegments, timeShiftBufferDepthUs, periodStartUnixTimeUs);
        this.offsetUs = offsetUs;
    }

    @Override
    public long getOffsetUs() {
        return offsetUs;
    }
}
