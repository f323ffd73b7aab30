// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS media playlist, here only with the engine's own list of the SCTE tags it carries and its
// segments with their DRM data.
package com.bitmovin.media3.exoplayer.hls.playlist;

import com.bitmovin.media3.common.DrmInitData;
import java.util.Collections;
import java.util.List;

public class HlsMediaPlaylist {
    public final List<ScteTag> scteTags;

    public HlsMediaPlaylist(List<ScteTag> scteTags) {
        this.scteTags = scteTags;
    }

    /** The playlist's segments (none unless given). */
    public List<Segment> segments = Collections.emptyList();

    public HlsMediaPlaylist(List<ScteTag> scteTags, List<Segment> segments) {
        this(scteTags);
        this.segments = segments;
    }

    /** One media segment; its DRM data is null where it is not encrypted. */
    public static final class Segment {
        public final DrmInitData drmInitData;

        public Segment(DrmInitData drmInitData) {
            this.drmInitData = drmInitData;
        }
    }
}
