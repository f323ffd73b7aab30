// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads and refreshes an HLS source's playlists; no member is called.
package com.bitmovin.media3.exoplayer.hls.playlist;

public interface HlsPlaylistTracker {
}
