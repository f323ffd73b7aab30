// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The samples of one selected track of a period; no member is called.
package com.bitmovin.media3.exoplayer.source;

public interface SampleStream {
}
