// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS media playlist: its base uri, start time, duration, whether it has ended (no more segments
// will come), its segments with their urls, durations and DRM data, and the engine's own list of the
// SCTE tags it carries.
package com.bitmovin.media3.exoplayer.hls.playlist;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import java.util.Collections;
import java.util.List;

public class HlsMediaPlaylist extends HlsPlaylist {
    public final List<ScteTag> scteTags;

    public HlsMediaPlaylist(List<ScteTag> scteTags) {
        this(null, C.TIME_UNSET, C.TIME_UNSET, true, scteTags, Collections.emptyList());
    }

    /** The playlist's segments (none unless given). */
    public final List<Segment> segments;
    /** The wall-clock time of the first segment's start in µs (its program date time), C.TIME_UNSET when not given. */
    public final long startTimeUs;
    public final long durationUs;
    /** The longest segment duration the playlist allows. */
    public long targetDurationUs = C.TIME_UNSET;
    /** True once the playlist has its end tag: no segment will be added (a live playlist has none). */
    public final boolean hasEndTag;

    public HlsMediaPlaylist(List<ScteTag> scteTags, List<Segment> segments) {
        this(null, C.TIME_UNSET, C.TIME_UNSET, true, scteTags, segments);
    }

    public HlsMediaPlaylist(String baseUri, long startTimeUs, long durationUs, boolean hasEndTag, List<ScteTag> scteTags, List<Segment> segments) {
        super(baseUri, null);
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.hasEndTag = hasEndTag;
        this.scteTags = scteTags;
        this.segments = segments;
    }

    /** One media segment: its url (relative to the playlist's base uri), its duration, its DRM data (null where it is not encrypted). */
    public static final class Segment {
        public final String url;
        public final long durationUs;
        public final DrmInitData drmInitData;

        public Segment(DrmInitData drmInitData) {
            this(null, C.TIME_UNSET, drmInitData);
        }

        public Segment(String url, long durationUs, DrmInitData drmInitData) {
            this.url = url;
            this.durationUs = durationUs;
            this.drmInitData = drmInitData;
        }
    }
}
