// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives loaded media its memory; no member is called yet.
package com.bitmovin.media3.exoplayer.upstream;

public interface Allocator {
}
