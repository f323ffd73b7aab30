package com.bitmovin.player.core.dash2;

import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;
import com.bitmovin.media3.exoplayer.dash.manifest.UrlTemplate;

import java.util.List;

/**
 * Segment template that keeps its availabilityTimeOffset so
 * OffsetDashManifestParser.buildRepresentation can read it through SegmentOffsetProvider.
 */
public class OffsetSegmentTemplate extends SegmentBase.SegmentTemplate implements SegmentOffsetProvider {
    private final long offsetUs;

    /**
     * @param initialization               A {@link RangedUri} corresponding to initialization data.
     * @param timescale                    The timescale in units per second.
     * @param presentationTimeOffset       The presentation time offset.
     * @param startNumber                  The sequence number of the first segment.
     * @param endNumber                    The sequence number of the last segment.
     * @param duration                     The duration of each segment.
     * @param segmentTimeline              A segment timeline corresponding to the segments.
     * @param offsetUs                     The availabilityTimeOffset in microseconds.
     * @param initializationTemplate       The template for the URI of the initialization segment.
     * @param media                        The template for the URI of each media segment.
     * @param timeShiftBufferDepthUs       The time shift buffer depth in microseconds.
     * @param periodStartUnixTimeUs        The period start time in microseconds.
     */
    public OffsetSegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long duration, List<SegmentBase.SegmentTimelineElement> segmentTimeline, long offsetUs, UrlTemplate initializationTemplate, UrlTemplate media, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
        // super receives the same offsetUs that getOffsetUs returns. If it is C.TIME_UNSET,
        // buildRepresentation uses the parser's scoped offset instead, so templates without the
        // attribute still get an inherited value.
        super(initialization, timescale, presentationTimeOffset, startNumber, endNumber, duration, segmentTimeline, offsetUs, initializationTemplate, media, timeShiftBufferDepthUs, periodStartUnixTimeUs);
        this.offsetUs = offsetUs;
    }

    @Override
    public long getOffsetUs() {
        return offsetUs;
    }
}
