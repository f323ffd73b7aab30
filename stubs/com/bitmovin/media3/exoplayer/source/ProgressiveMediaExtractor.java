// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads the samples out of a progressive file; no member is called here.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.exoplayer.analytics.PlayerId;

public interface ProgressiveMediaExtractor {
    interface Factory {
        ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId);
    }
}
