// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One load of a chunk source: what it loads.
package com.bitmovin.media3.exoplayer.source.chunk;

import com.bitmovin.media3.datasource.DataSpec;

public abstract class Chunk {
    public final DataSpec dataSpec;

    protected Chunk(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
    }
}
