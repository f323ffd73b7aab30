package com.bitmovin.player.core.dash;

import java.util.List;

public interface UtcSourceResolver {
    /**
     * Picks the base url string from the given base urls.
     */
    String resolveUtcSource(List<com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl> descriptors);
}
