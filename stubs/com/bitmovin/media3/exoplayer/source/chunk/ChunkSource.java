// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives a sample stream the chunks it loads.
package com.bitmovin.media3.exoplayer.source.chunk;

public interface ChunkSource {
}
