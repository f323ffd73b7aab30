// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Names one stream of a manifest that a media item is limited to (offline playback); only passed on here.
package com.bitmovin.media3.common;

public final class StreamKey {
}
