// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A DASH manifest, as a window's manifest.
package com.bitmovin.media3.exoplayer.dash.manifest;

import java.util.Collections;
import java.util.List;

public class DashManifest {
    /** Wall-clock ms the stream's times count from (live), or C.TIME_UNSET. */
    public long availabilityStartTimeMs = com.bitmovin.media3.common.C.TIME_UNSET;
    private List<Period> periods = Collections.emptyList();

    public DashManifest() {}

    public DashManifest(long availabilityStartTimeMs, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
