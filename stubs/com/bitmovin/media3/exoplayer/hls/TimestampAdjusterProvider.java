// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Shares the timestamp adjusters of one HLS period's discontinuity sequences; no member is called.
package com.bitmovin.media3.exoplayer.hls;

public final class TimestampAdjusterProvider {
}
