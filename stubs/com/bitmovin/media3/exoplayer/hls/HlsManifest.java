// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS manifest, as a window's manifest.
package com.bitmovin.media3.exoplayer.hls;

public class HlsManifest {}
