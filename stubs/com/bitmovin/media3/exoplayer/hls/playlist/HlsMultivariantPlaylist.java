// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS multivariant playlist: its base uri and tags, its variants and its audio and subtitle renditions.
package com.bitmovin.media3.exoplayer.hls.playlist;

import android.net.Uri;

import com.bitmovin.media3.common.Format;

import java.util.Collections;
import java.util.List;

public class HlsMultivariantPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<Rendition> audios;
    public final List<Rendition> subtitles;

    public HlsMultivariantPlaylist(String baseUri, List<String> tags) {
        this(baseUri, tags, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }

    public HlsMultivariantPlaylist(String baseUri, List<String> tags, List<Variant> variants, List<Rendition> audios, List<Rendition> subtitles) {
        super(baseUri, tags);
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }

    /** A variant: the url of its media playlist and its format as the playlist gives it. */
    public static final class Variant {
        public final Uri url;
        public final Format format;

        public Variant(Uri url, Format format) {
            this.url = url;
            this.format = format;
        }
    }

    /** A rendition: the url of its media playlist (null where it is in the variants' media), its format, group and name. */
    public static final class Rendition {
        public final Uri url;
        public final Format format;
        public final String groupId;
        public final String name;

        public Rendition(Uri url, Format format, String groupId, String name) {
            this.url = url;
            this.format = format;
            this.groupId = groupId;
            this.name = name;
        }
    }
}
