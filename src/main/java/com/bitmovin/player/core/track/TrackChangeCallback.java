/*
 * Reports the track groups of one period, named by its combined period id, along with a Timeline.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;
import com.bitmovin.player.core.loader.CombinedPeriodId;

public interface TrackChangeCallback {
    void onTrackChanged(CombinedPeriodId periodIdPair, TrackGroupArray trackGroups, Timeline timeline);
}
