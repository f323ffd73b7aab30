// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's hook that tells which period each renderer is reading.
package com.bitmovin.media3.exoplayer.analytics;

import com.bitmovin.media3.exoplayer.source.MediaSource;

public interface ReadingPeriodTracker {
    MediaSource.MediaPeriodId getReadingPeriodIdForRenderer(int rendererIndex);

    void updateReadingPeriodIdForRenderer(int rendererIndex, MediaSource.MediaPeriodId id);
}
