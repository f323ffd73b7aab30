// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS multivariant playlist: its base uri and tags, its variants and its audio and subtitle renditions;
// its copy with only some streams keeps the variants (group 0), audio (1) and subtitle (2) renditions
// that the keys name by their index in the group, as media3's.
package com.bitmovin.media3.exoplayer.hls.playlist;

import android.net.Uri;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.StreamKey;

import java.util.ArrayList;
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

    @Override
    public HlsMultivariantPlaylist copy(List<StreamKey> streamKeys) {
        return new HlsMultivariantPlaylist(baseUri, tags, copyStreams(variants, 0, streamKeys), copyStreams(audios, 1, streamKeys), copyStreams(subtitles, 2, streamKeys));
    }

    private static <T> List<T> copyStreams(List<T> streams, int groupIndex, List<StreamKey> streamKeys) {
        List<T> copy = new ArrayList<>();
        for (int i = 0; i < streams.size(); i++) {
            for (StreamKey key : streamKeys) {
                if (key.groupIndex == groupIndex && key.streamIndex == i) {
                    copy.add(streams.get(i));
                    break;
                }
            }
        }
        return copy;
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
