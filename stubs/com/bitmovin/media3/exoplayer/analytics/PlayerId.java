// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The identity of the player that a DRM session manager serves.
package com.bitmovin.media3.exoplayer.analytics;

public final class PlayerId {
}
