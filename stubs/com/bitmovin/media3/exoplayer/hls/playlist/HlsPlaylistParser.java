// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Parses an HLS playlist; hands on to androidx.media3's HlsPlaylistParser and gives its playlist as the
// engine's: a multivariant playlist's variants and audio and subtitle renditions with their formats, a
// media playlist's start time (where it gives a program date time), duration, target duration, end tag
// and segments.
package com.bitmovin.media3.exoplayer.hls.playlist;

import android.net.Uri;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {
    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        androidx.media3.exoplayer.hls.playlist.HlsPlaylist parsed = new androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser().parse(uri, inputStream);
        if (parsed instanceof androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist) {
            return toMediaPlaylist((androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist) parsed);
        }
        return toMultivariantPlaylist((androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist) parsed);
    }

    /** The multivariant playlist of one variant, the media playlist at the url, as a media playlist loaded alone stands. */
    public static HlsMultivariantPlaylist createSingleVariantMultivariantPlaylist(String url) {
        return toMultivariantPlaylist(androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist.createSingleVariantMultivariantPlaylist(url));
    }

    private static HlsMultivariantPlaylist toMultivariantPlaylist(androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist playlist) {
        List<HlsMultivariantPlaylist.Variant> variants = new ArrayList<>();
        for (androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist.Variant variant : playlist.variants) {
            variants.add(new HlsMultivariantPlaylist.Variant(variant.url, Format.fromMedia3(variant.format)));
        }
        return new HlsMultivariantPlaylist(playlist.baseUri, playlist.tags, variants, toRenditions(playlist.audios), toRenditions(playlist.subtitles));
    }

    private static List<HlsMultivariantPlaylist.Rendition> toRenditions(List<androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist.Rendition> renditions) {
        List<HlsMultivariantPlaylist.Rendition> result = new ArrayList<>();
        for (androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist.Rendition rendition : renditions) {
            result.add(new HlsMultivariantPlaylist.Rendition(rendition.url, Format.fromMedia3(rendition.format), rendition.groupId, rendition.name));
        }
        return result;
    }

    private static HlsMediaPlaylist toMediaPlaylist(androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist playlist) {
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        for (androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist.Segment segment : playlist.segments) {
            segments.add(new HlsMediaPlaylist.Segment(segment.url, segment.durationUs, null));
        }
        HlsMediaPlaylist result = new HlsMediaPlaylist(playlist.baseUri, playlist.hasProgramDateTime ? playlist.startTimeUs : C.TIME_UNSET, playlist.durationUs, playlist.hasEndTag, Collections.emptyList(), segments);
        result.targetDurationUs = playlist.targetDurationUs;
        return result;
    }
}
