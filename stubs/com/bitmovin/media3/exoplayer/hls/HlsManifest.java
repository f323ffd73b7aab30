// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS manifest, as a window's manifest.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist;

public class HlsManifest {
    /** The media playlist of the window, or null. */
    public HlsMediaPlaylist mediaPlaylist;

    public HlsManifest() {}

    public HlsManifest(HlsMediaPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
    }
}
