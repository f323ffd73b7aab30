// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Listener of the player's analytics events.
package com.bitmovin.media3.exoplayer.analytics;

public interface AnalyticsListener {
    /** When an analytics event happened. */
    final class EventTime {
    }

    /** droppedFrames video frames were dropped over elapsedMs. */
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}

    /** The size of the video frames changed. */
    default void onVideoSizeChanged(EventTime eventTime, com.bitmovin.media3.common.VideoSize videoSize) {}
}
