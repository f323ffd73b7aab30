// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Estimates the bandwidth from the transfers it is told of.
package com.bitmovin.media3.exoplayer.upstream;

public interface BandwidthMeter {
}
