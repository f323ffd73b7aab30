// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Whether a decoder can be kept for a new input format; the stand-in has no decoders, so it passes none.
package com.bitmovin.media3.exoplayer;

public final class DecoderReuseEvaluation {
}
