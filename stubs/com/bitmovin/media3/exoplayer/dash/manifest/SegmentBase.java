// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The segment information of a DASH representation: one segment (SegmentBase) or numbered segments
// (SegmentList, SegmentTemplate), by a fixed duration or a SegmentTimeline, in timescale units.
package com.bitmovin.media3.exoplayer.dash.manifest;

import java.util.List;

public abstract class SegmentBase {
    public final RangedUri initialization;
    public final long timescale;
    public final long presentationTimeOffset;

    protected SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    public static class SingleSegmentBase extends SegmentBase {
        public final long indexStart;
        public final long indexLength;

        public SingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long indexStart, long indexLength) {
            super(initialization, timescale, presentationTimeOffset);
            this.indexStart = indexStart;
            this.indexLength = indexLength;
        }
    }

    /** One S element of a SegmentTimeline (each repeat its own element), in timescale units. */
    public static final class SegmentTimelineElement {
        public final long startTime;
        public final long duration;

        public SegmentTimelineElement(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    public abstract static class MultiSegmentBase extends SegmentBase {
        public final long startNumber;
        public final long duration;
        /** Null where the segments have the fixed duration. */
        public final List<SegmentTimelineElement> segmentTimeline;
        public final long availabilityTimeOffsetUs;
        public final long timeShiftBufferDepthUs;
        public final long periodStartUnixTimeUs;

        protected MultiSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long duration, List<SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.segmentTimeline = segmentTimeline;
            this.availabilityTimeOffsetUs = availabilityTimeOffsetUs;
            this.timeShiftBufferDepthUs = timeShiftBufferDepthUs;
            this.periodStartUnixTimeUs = periodStartUnixTimeUs;
        }

        /** The number of the segment that holds the time (µs from the period start). */
        public long getSegmentNum(long timeUs, long periodDurationUs) {
            if (segmentTimeline == null) {
                return startNumber + timeUs * timescale / (duration * 1_000_000L);
            }
            int index = 0;
            while (index + 1 < segmentTimeline.size() && getSegmentTimeUs(startNumber + index + 1) <= timeUs) {
                index++;
            }
            return startNumber + index;
        }

        public long getSegmentTimeUs(long segmentNum) {
            long time = segmentTimeline != null
                    ? segmentTimeline.get((int) (segmentNum - startNumber)).startTime - presentationTimeOffset
                    : (segmentNum - startNumber) * duration;
            return time * 1_000_000L / timescale;
        }

        public long getSegmentDurationUs(long segmentNum, long periodDurationUs) {
            long units = segmentTimeline != null ? segmentTimeline.get((int) (segmentNum - startNumber)).duration : duration;
            return units * 1_000_000L / timescale;
        }

        public abstract RangedUri getSegmentUrl(Representation representation, long segmentNum);
    }

    public static class SegmentList extends MultiSegmentBase {
        public final List<RangedUri> mediaSegments;

        public SegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long duration, List<SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, List<RangedUri> mediaSegments, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, availabilityTimeOffsetUs, timeShiftBufferDepthUs, periodStartUnixTimeUs);
            this.mediaSegments = mediaSegments;
        }

        @Override
        public RangedUri getSegmentUrl(Representation representation, long segmentNum) {
            return mediaSegments.get((int) (segmentNum - startNumber));
        }
    }

    public static class SegmentTemplate extends MultiSegmentBase {
        public final UrlTemplate initializationTemplate;
        public final UrlTemplate mediaTemplate;
        /** -1 where the last segment's number is not given. */
        public final long endNumber;

        public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long duration, List<SegmentTimelineElement> segmentTimeline, long availabilityTimeOffsetUs, UrlTemplate initializationTemplate, UrlTemplate mediaTemplate, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, availabilityTimeOffsetUs, timeShiftBufferDepthUs, periodStartUnixTimeUs);
            this.endNumber = endNumber;
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }

        @Override
        public RangedUri getSegmentUrl(Representation representation, long segmentNum) {
            long time = segmentTimeline != null
                    ? segmentTimeline.get((int) (segmentNum - startNumber)).startTime
                    : (segmentNum - startNumber) * duration;
            return new RangedUri(mediaTemplate.buildUri(representation.format.id, segmentNum, representation.format.bitrate, time));
        }
    }
}
