// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of media periods for the player.
package com.bitmovin.media3.exoplayer.source;

public interface MediaSource {
}
