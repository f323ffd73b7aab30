/*
 * Keeps, per renderer index, the media period id most recently reported for that renderer, and
 * overwrites any earlier entry for the same index.
 */
package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker;
import com.bitmovin.media3.exoplayer.source.MediaSource;

import java.util.HashMap;

public final class ReadingPeriodIdStore implements ReadingPeriodTracker {
    private final HashMap<Integer, MediaSource.MediaPeriodId> readingPeriodIds = new HashMap<>();

    @Override
    public MediaSource.MediaPeriodId getReadingPeriodIdForRenderer(int rendererIndex) {
        // Returns null both for an index that was never updated and for one last updated with a
        // null id.
        return this.readingPeriodIds.get(rendererIndex);
    }

    @Override
    public void updateReadingPeriodIdForRenderer(int rendererIndex, MediaSource.MediaPeriodId periodId) {
        this.readingPeriodIds.put(rendererIndex, periodId);
    }
}
