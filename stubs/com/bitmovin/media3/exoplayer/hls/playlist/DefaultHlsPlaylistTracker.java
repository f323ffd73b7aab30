// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads an HLS source's playlists through the source's data sources (of the manifest data type) and
// parses them with the playlist parser it is given, at once on the calling thread; a live playlist is not
// refreshed.
package com.bitmovin.media3.exoplayer.hls.playlist;

import android.net.Uri;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.exoplayer.hls.HlsDataSourceFactory;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHlsPlaylistTracker implements HlsPlaylistTracker {
    private final HlsDataSourceFactory dataSourceFactory;
    private final ParsingLoadable.Parser<HlsPlaylist> parser;
    private final Map<Uri, HlsMediaPlaylist> snapshots = new HashMap<>();
    private final Map<Uri, IOException> errors = new HashMap<>();
    private HlsMultivariantPlaylist multivariantPlaylist;

    public DefaultHlsPlaylistTracker(HlsDataSourceFactory dataSourceFactory, ParsingLoadable.Parser<HlsPlaylist> parser) {
        this.dataSourceFactory = dataSourceFactory;
        this.parser = parser;
    }

    /**
     * Loads the playlist at the uri and gives the primary media playlist: a multivariant playlist's
     * first variant's; a media playlist stands for a multivariant playlist of its one variant.
     */
    public HlsMediaPlaylist start(Uri initialPlaylistUri) throws IOException {
        HlsPlaylist playlist = load(initialPlaylistUri);
        if (playlist instanceof HlsMediaPlaylist) {
            multivariantPlaylist = HlsPlaylistParser.createSingleVariantMultivariantPlaylist(initialPlaylistUri.toString());
            snapshots.put(initialPlaylistUri, (HlsMediaPlaylist) playlist);
            return (HlsMediaPlaylist) playlist;
        }
        multivariantPlaylist = (HlsMultivariantPlaylist) playlist;
        if (multivariantPlaylist.variants.isEmpty()) throw new IOException("The multivariant playlist has no variants");
        Uri primaryUrl = multivariantPlaylist.variants.get(0).url;
        HlsMediaPlaylist primary = getPlaylistSnapshot(primaryUrl, true);
        maybeThrowPlaylistRefreshError(primaryUrl);
        return primary;
    }

    @Override
    public HlsMultivariantPlaylist getMultivariantPlaylist() {
        return multivariantPlaylist;
    }

    @Override
    public HlsMediaPlaylist getPlaylistSnapshot(Uri url, boolean isForPlayback) {
        if (!snapshots.containsKey(url) && !errors.containsKey(url)) {
            try {
                snapshots.put(url, (HlsMediaPlaylist) load(url));
            } catch (IOException e) {
                errors.put(url, e);
            }
        }
        return snapshots.get(url);
    }

    @Override
    public void maybeThrowPlaylistRefreshError(Uri url) throws IOException {
        if (errors.containsKey(url)) throw errors.get(url);
    }

    private HlsPlaylist load(Uri uri) throws IOException {
        try {
            return ParsingLoadable.load(dataSourceFactory.createDataSource(C.DATA_TYPE_MANIFEST), parser, uri, C.DATA_TYPE_MANIFEST);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
