/*
 * Receives an array of track selections for the period named by its combined period id.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.player.core.loader.CombinedPeriodId;

public interface TrackSelectionListener {
    void onTracksSelected(ExoTrackSelection[] audioTracks, CombinedPeriodId sourceCombinedPeriodIdPair);
}
