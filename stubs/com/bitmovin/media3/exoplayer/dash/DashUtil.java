// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Formats of a DASH manifest's representations. Reading a format off a representation's
// initialization chunk needs an extractor, which the stand-in does not have: it reads none, and
// the manifest's format stands.
package com.bitmovin.media3.exoplayer.dash;

import androidx.annotation.Nullable;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.dash.manifest.AdaptationSet;
import com.bitmovin.media3.exoplayer.dash.manifest.Period;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;

public final class DashUtil {
    private DashUtil() {
    }

    /** The format that the media of [representation] declares; null where none is read (always here). */
    @Nullable
    public static Format loadSampleFormat(DataSource dataSource, int trackType, Representation representation) {
        return null;
    }

    /**
     * The format of the first video representation of [period] (else of the first audio one), with
     * its DRM data; null when the period has neither.
     */
    @Nullable
    public static Format loadFormatWithDrmInitData(DataSource dataSource, Period period) {
        int trackType = C.TRACK_TYPE_VIDEO;
        Representation representation = getFirstRepresentation(period, trackType);
        if (representation == null) {
            trackType = C.TRACK_TYPE_AUDIO;
            representation = getFirstRepresentation(period, trackType);
            if (representation == null) {
                return null;
            }
        }
        Format manifestFormat = representation.format;
        Format sampleFormat = loadSampleFormat(dataSource, trackType, representation);
        return sampleFormat == null ? manifestFormat : sampleFormat.withManifestFormatInfo(manifestFormat);
    }

    @Nullable
    private static Representation getFirstRepresentation(Period period, int type) {
        for (AdaptationSet adaptationSet : period.adaptationSets) {
            if (adaptationSet.type == type && !adaptationSet.representations.isEmpty()) {
                return adaptationSet.representations.get(0);
            }
        }
        return null;
    }
}
