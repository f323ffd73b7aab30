// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// What a renderer can play.
package com.bitmovin.media3.exoplayer;

public interface RendererCapabilities {
}
