// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A period of a DASH manifest: its start and its adaptation sets.
package com.bitmovin.media3.exoplayer.dash.manifest;

import java.util.List;

public class Period {
    public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
    }
}
