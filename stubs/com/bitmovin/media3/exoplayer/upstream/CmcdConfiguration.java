// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Common media client data settings of one media item.
package com.bitmovin.media3.exoplayer.upstream;

import com.bitmovin.media3.common.MediaItem;

public final class CmcdConfiguration {
    private CmcdConfiguration() {
    }

    public interface Factory {
        CmcdConfiguration createCmcdConfiguration(MediaItem mediaItem);
    }
}
