// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A DASH manifest, as a window's manifest: its timing, UTC timing element and periods; its copy with
// only some streams keeps the periods, adaptation sets and representations that they name, as media3's.
package com.bitmovin.media3.exoplayer.dash.manifest;

import android.net.Uri;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.exoplayer.offline.FilterableManifest;

import java.util.ArrayList;
import java.util.List;

public class DashManifest implements FilterableManifest<DashManifest> {
    /** Wall-clock ms the stream's times count from (live), or C.TIME_UNSET. */
    public long availabilityStartTimeMs = C.TIME_UNSET;
    /** The whole presentation's duration, TIME_UNSET while open-ended. */
    public long durationMs = C.TIME_UNSET;
    public long minBufferTimeMs;
    public boolean dynamic;
    public long minUpdatePeriodMs;
    public long timeShiftBufferDepthMs;
    public long suggestedPresentationDelayMs;
    public long publishTimeMs;
    public UtcTimingElement utcTiming;
    public ServiceDescriptionElement serviceDescription;
    public Uri location;
    public ProgramInformation programInformation;
    public final List<Period> periods = new ArrayList<>();

    public DashManifest() {}

    public DashManifest(long availabilityStartTimeMs, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.periods.addAll(periods);
    }

    public DashManifest(long availabilityStartTimeMs, long durationMs, long minBufferTimeMs, boolean dynamic, long minUpdatePeriodMs, long timeShiftBufferDepthMs, long suggestedPresentationDelayMs, long publishTimeMs, ProgramInformation programInformation, UtcTimingElement utcTiming, ServiceDescriptionElement serviceDescription, Uri location, List<Period> periods) {
        this(availabilityStartTimeMs, periods);
        this.durationMs = durationMs;
        this.minBufferTimeMs = minBufferTimeMs;
        this.dynamic = dynamic;
        this.minUpdatePeriodMs = minUpdatePeriodMs;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.suggestedPresentationDelayMs = suggestedPresentationDelayMs;
        this.publishTimeMs = publishTimeMs;
        this.programInformation = programInformation;
        this.utcTiming = utcTiming;
        this.serviceDescription = serviceDescription;
        this.location = location;
    }

    /** A period without a named stream is dropped and the later ones move up by its duration. */
    @Override
    public DashManifest copy(List<StreamKey> streamKeys) {
        List<Period> copyPeriods = new ArrayList<>();
        long shiftMs = 0;
        for (int p = 0; p < periods.size(); p++) {
            Period period = periods.get(p);
            List<AdaptationSet> copySets = new ArrayList<>();
            for (int g = 0; g < period.adaptationSets.size(); g++) {
                AdaptationSet set = period.adaptationSets.get(g);
                List<Representation> copyRepresentations = new ArrayList<>();
                for (int r = 0; r < set.representations.size(); r++) {
                    if (streamKeys.contains(new StreamKey(p, g, r))) copyRepresentations.add(set.representations.get(r));
                }
                if (!copyRepresentations.isEmpty()) copySets.add(new AdaptationSet(set.id, set.type, copyRepresentations));
            }
            if (copySets.isEmpty()) {
                long durationUs = getPeriodDurationUs(p);
                if (durationUs != C.TIME_UNSET) shiftMs += durationUs / 1000;
            } else {
                copyPeriods.add(new Period(period.id, period.startMs - shiftMs, copySets, period.eventStreams));
            }
        }
        return new DashManifest(availabilityStartTimeMs, durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs - shiftMs, minBufferTimeMs, dynamic, minUpdatePeriodMs, timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, programInformation, utcTiming, serviceDescription, location, copyPeriods);
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** Up to the next period's start; the last period runs to the manifest's end (TIME_UNSET when open). */
    public final long getPeriodDurationUs(int index) {
        long startMs = periods.get(index).startMs;
        if (index == periods.size() - 1) {
            return durationMs == C.TIME_UNSET ? C.TIME_UNSET : (durationMs - startMs) * 1000;
        }
        return (periods.get(index + 1).startMs - startMs) * 1000;
    }
}
