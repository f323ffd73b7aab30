// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Collects the player's analytics events; the engine opens its queue of media periods, which
// knows the timeline that each period was seen in (none here until periods are played).
package com.bitmovin.media3.exoplayer.analytics;

import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.common.util.Clock;
import com.bitmovin.media3.exoplayer.source.MediaSource;

import java.util.HashMap;
import java.util.Map;

public class DefaultAnalyticsCollector implements AnalyticsListener {
    protected final MediaPeriodQueueTracker mediaPeriodQueueTracker = new MediaPeriodQueueTracker();

    public DefaultAnalyticsCollector(Clock clock) {}

    public static final class MediaPeriodQueueTracker {
        private final Map<MediaSource.MediaPeriodId, Timeline> timelines = new HashMap<>();

        /** The timeline the period was seen in, or null. */
        public Timeline getMediaPeriodIdTimeline(MediaSource.MediaPeriodId mediaPeriodId) {
            return timelines.get(mediaPeriodId);
        }
    }
}
