// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One period of a media source, as the engine loads and plays it; no member is called yet.
package com.bitmovin.media3.exoplayer.source;

public interface MediaPeriod {
}
