// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An adaptation set of a DASH period: its track type (C.TRACK_TYPE_*) and representations.
package com.bitmovin.media3.exoplayer.dash.manifest;

import java.util.List;

public class AdaptationSet {
    public final long id;
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(long id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = representations;
    }
}
