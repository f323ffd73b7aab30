// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS manifest, as a window's manifest.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

public class HlsManifest {
    /** The multivariant playlist that the window's media playlists came from. */
    public HlsMultivariantPlaylist multivariantPlaylist;
    /** The media playlist of the window, or null. */
    public HlsMediaPlaylist mediaPlaylist;

    public HlsManifest() {}

    public HlsManifest(HlsMediaPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
    }

    public HlsManifest(HlsMultivariantPlaylist multivariantPlaylist, HlsMediaPlaylist mediaPlaylist) {
        this.multivariantPlaylist = multivariantPlaylist;
        this.mediaPlaylist = mediaPlaylist;
    }
}
