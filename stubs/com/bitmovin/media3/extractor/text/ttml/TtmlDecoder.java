// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The TTML subtitle decoder, with the engine's hook for its region positioning workaround.
package com.bitmovin.media3.extractor.text.ttml;

import com.bitmovin.media3.extractor.text.Subtitle;

public class TtmlDecoder {
    /** The stand-in decodes nothing: a subtitle without cues. */
    public Subtitle decode(byte[] data, int size, boolean reset) {
        return new Subtitle() {};
    }

    /** Whether the positioning workaround applies to the next decode; off by default. */
    protected boolean shouldApplyPositioningWorkaround() {
        return false;
    }
}
