// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads and keeps an HLS source's playlists: the multivariant playlist and the media playlists.
package com.bitmovin.media3.exoplayer.hls.playlist;

import android.net.Uri;

import java.io.IOException;

public interface HlsPlaylistTracker {
    HlsMultivariantPlaylist getMultivariantPlaylist();

    /** The media playlist at the url, loaded when first asked for; null where its load failed. */
    HlsMediaPlaylist getPlaylistSnapshot(Uri url, boolean isForPlayback);

    /** Throws the error of the media playlist's failed load, if any. */
    void maybeThrowPlaylistRefreshError(Uri url) throws IOException;
}
