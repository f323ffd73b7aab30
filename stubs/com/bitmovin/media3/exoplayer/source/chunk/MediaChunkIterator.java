// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Iterates over the chunks that may be loaded next.
package com.bitmovin.media3.exoplayer.source.chunk;

public interface MediaChunkIterator {
}
