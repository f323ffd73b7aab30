// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS media playlist, here only with the engine's own list of the SCTE tags it carries.
package com.bitmovin.media3.exoplayer.hls.playlist;

import java.util.List;

public class HlsMediaPlaylist {
    public final List<ScteTag> scteTags;

    public HlsMediaPlaylist(List<ScteTag> scteTags) {
        this.scteTags = scteTags;
    }
}
