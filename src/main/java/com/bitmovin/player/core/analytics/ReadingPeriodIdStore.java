package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.z1_2;
import com.bitmovin.media3.exoplayer.source.z_2;

import java.util.HashMap;

public final class ReadingPeriodIdStore implements z1_2 {
    /**
     * One id per renderer index; a later update for the same index replaces the earlier one.
     */
    private final HashMap<Integer, z_2.b_2> readingPeriodIds = new HashMap<>();

    @Override
    public z_2.b_2 getReadingPeriodIdForRenderer(int rendererIndex) {
        // Returns null for an index that was never updated.
        return this.readingPeriodIds.get(rendererIndex);
    }

    @Override
    public void updateReadingPeriodIdForRenderer(int rendererIndex, z_2.b_2 periodId) {
        this.readingPeriodIds.put(rendererIndex, periodId);
    }
}
