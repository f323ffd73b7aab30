// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Parses a DASH manifest. The parsing is handed on to androidx.media3's DashManifestParser; its manifest's
// timing, UTC timing element and periods are carried over.
package com.bitmovin.media3.exoplayer.dash.manifest;

import android.net.Uri;

import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        androidx.media3.exoplayer.dash.manifest.DashManifest parsed = new androidx.media3.exoplayer.dash.manifest.DashManifestParser().parse(uri, inputStream);
        List<Period> periods = new ArrayList<>();
        for (int i = 0; i < parsed.getPeriodCount(); i++) {
            periods.add(new Period(parsed.getPeriod(i).id, parsed.getPeriod(i).startMs, new ArrayList<>(), new ArrayList<>()));
        }
        return new DashManifest(parsed.availabilityStartTimeMs, parsed.durationMs, parsed.minBufferTimeMs, parsed.dynamic, parsed.minUpdatePeriodMs, parsed.timeShiftBufferDepthMs, parsed.suggestedPresentationDelayMs, parsed.publishTimeMs,
                parsed.programInformation == null ? null : new ProgramInformation(),
                parsed.utcTiming == null ? null : new UtcTimingElement(parsed.utcTiming.schemeIdUri, parsed.utcTiming.value),
                parsed.serviceDescription == null ? null : new ServiceDescriptionElement(),
                parsed.location, periods);
    }
}
