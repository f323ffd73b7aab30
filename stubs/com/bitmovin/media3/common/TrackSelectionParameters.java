// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The parameters of a track selection; here only the builder's overrides, which the default track
// selector's parameters extend.
package com.bitmovin.media3.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackSelectionParameters {
    public static class Builder {
        public final Map<TrackGroup, TrackSelectionOverride> overrides = new LinkedHashMap<>();

        /** Replaces the override of the same group. */
        public Builder addOverride(TrackSelectionOverride override) {
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        /** Removes the override of the group, if any. */
        public Builder clearOverride(TrackGroup mediaTrackGroup) {
            overrides.remove(mediaTrackGroup);
            return this;
        }
    }
}
