// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Listener of the player's analytics events.
package com.bitmovin.media3.exoplayer.analytics;

public interface AnalyticsListener {
    /** When an analytics event happened. */
    final class EventTime {
        /** The timeline when the event happened. */
        public com.bitmovin.media3.common.Timeline currentTimeline;
        /** The timeline the event's period belongs to. */
        public com.bitmovin.media3.common.Timeline timeline;
        /** The media period the event belongs to, or null when it belongs to none. */
        public com.bitmovin.media3.common.MediaPeriodId mediaPeriodId;
        /** The window the event belongs to, and the window playing when it happened. */
        public int windowIndex;
        public int currentWindowIndex;
    }

    /** The position jumped (a seek, a period transition); reason says why. */
    default void onPositionDiscontinuity(EventTime eventTime, com.bitmovin.media3.common.Player.PositionInfo oldPosition, com.bitmovin.media3.common.Player.PositionInfo newPosition, int reason) {}

    /** droppedFrames video frames were dropped over elapsedMs. */
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}

    /** The size of the video frames changed. */
    default void onVideoSizeChanged(EventTime eventTime, com.bitmovin.media3.common.VideoSize videoSize) {}

    /** The tracks of the playing period changed. */
    default void onTracksChanged(EventTime eventTime, com.bitmovin.media3.common.Tracks tracks) {}

    /** The audio renderer's input format changed: a selected audio track starts playing. */
    default void onAudioInputFormatChanged(EventTime eventTime, com.bitmovin.media3.common.Format format,
            com.bitmovin.media3.exoplayer.DecoderReuseEvaluation decoderReuseEvaluation) {}

    /** The video renderer's input format changed: a selected video track starts playing. */
    default void onVideoInputFormatChanged(EventTime eventTime, com.bitmovin.media3.common.Format format,
            com.bitmovin.media3.exoplayer.DecoderReuseEvaluation decoderReuseEvaluation) {}
}
