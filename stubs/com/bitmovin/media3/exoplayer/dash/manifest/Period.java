// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A period of a DASH manifest: its start in ms, its adaptation sets and its event streams.
package com.bitmovin.media3.exoplayer.dash.manifest;

import java.util.List;

public class Period {
    public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;
    public final List<EventStream> eventStreams;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets, List<EventStream> eventStreams) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
        this.eventStreams = eventStreams;
    }
}
