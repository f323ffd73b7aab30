// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A loaded chunk of media (none here: the stand-in loads nothing).
package com.bitmovin.media3.exoplayer.source.chunk;

public abstract class MediaChunk {
}
