package com.bitmovin.player.core.dash;

import java.util.List;

public interface UtcSourceResolver {
    /**
     * Picks a UTC source string from the given descriptor list.
     */
    String resolveUtcSource(List<com.bitmovin.media3.exoplayer.dash.manifest.b_2> descriptors);
}
