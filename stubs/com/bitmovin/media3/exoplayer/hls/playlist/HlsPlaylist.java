// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS playlist: its base uri and the tags that it was read from; copied with only some streams, a
// media playlist stays whole.
package com.bitmovin.media3.exoplayer.hls.playlist;

import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.exoplayer.offline.FilterableManifest;

import java.util.Collections;
import java.util.List;

public abstract class HlsPlaylist implements FilterableManifest<HlsPlaylist> {
    public final String baseUri;
    public final List<String> tags;

    protected HlsPlaylist(String baseUri, List<String> tags) {
        this.baseUri = baseUri;
        this.tags = tags == null ? Collections.emptyList() : tags;
    }

    @Override
    public HlsPlaylist copy(List<StreamKey> streamKeys) {
        return this;
    }
}
