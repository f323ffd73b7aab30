/*
 * Builds a copy of a DASH manifest that differs only in its UTC timing element, keeping every
 * other manifest field.
 */
package com.bitmovin.player.core.dash;

import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.Period;
import com.bitmovin.media3.exoplayer.dash.manifest.UtcTimingElement;

import java.util.ArrayList;
import java.util.List;

public final class ManifestUtils {

    // Copies the manifest with the given UTC timing element.
    public static DashManifest withUtcTiming(DashManifest manifest, UtcTimingElement utcTiming) {
        // The period list is new, but it holds the same Period objects as the original manifest;
        // they are not copied.
        List<Period> periods = new ArrayList<>();
        for (int i = 0; i < manifest.getPeriodCount(); i++) {
            periods.add(manifest.getPeriod(i));
        }
        return new DashManifest(manifest.availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs, manifest.dynamic, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs, manifest.publishTimeMs, manifest.programInformation, utcTiming, manifest.serviceDescription, manifest.location, periods);
    }
}
