// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The configuration a renderer is enabled with.
package com.bitmovin.media3.exoplayer;

public final class RendererConfiguration {
}
