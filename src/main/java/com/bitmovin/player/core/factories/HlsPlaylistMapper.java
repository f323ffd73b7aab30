/*
 * Converts a media3 HLS media playlist into a PlaylistTracker.
 */
package com.bitmovin.player.core.factories;

public interface HlsPlaylistMapper {
    PlaylistTracker map(com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist playlist);
}
