// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Chooses the decoders for a mime type, best first.
package com.bitmovin.media3.exoplayer.mediacodec;

import java.util.Collections;
import java.util.List;

public interface MediaCodecSelector {
    /** The stand-in decodes nothing, so it offers no decoders. */
    MediaCodecSelector DEFAULT = (mimeType, secure, tunneling) -> Collections.emptyList();

    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling);
}
