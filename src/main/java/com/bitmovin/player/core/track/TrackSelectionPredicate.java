package com.bitmovin.player.core.track;

import com.bitmovin.media3.common.q1_2;
import com.bitmovin.media3.exoplayer.trackselection.u_2;

public interface TrackSelectionPredicate {
    /**
     * The decision is made per representation index within one track group, so a single group can
     * give mixed results.
     */
    boolean accept(u_2.a_2 definition, q1_2 trackGroup, int representationIndex);
}
