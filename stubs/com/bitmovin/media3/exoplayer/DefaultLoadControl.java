// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Decides whether the player keeps loading, by the buffered duration. The buffer thresholds are
// protected fields that subclasses may change. Nothing is allocated here, so the byte target is
// never reached and only the time thresholds count.
package com.bitmovin.media3.exoplayer;

import com.bitmovin.media3.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl {
    public static final int DEFAULT_MIN_BUFFER_MS = 50_000;
    public static final int DEFAULT_MAX_BUFFER_MS = 50_000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 1000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2000;
    public static final int DEFAULT_TARGET_BUFFER_BYTES = -1;
    public static final int DEFAULT_BACK_BUFFER_DURATION_MS = 0;
    public static final boolean DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME = false;

    /** Loading never stops below this buffer, whatever minBufferUs says. */
    private static final long MIN_BUFFER_FLOOR_US = 500_000;

    protected long minBufferUs;
    protected long maxBufferUs;
    protected long bufferForPlaybackUs;
    protected long bufferForPlaybackAfterRebufferUs;
    protected long backBufferDurationUs;
    private boolean isLoading;

    protected DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
            int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes,
            boolean prioritizeTimeOverSizeThresholds, int backBufferDurationMs,
            boolean retainBackBufferFromKeyframe) {
        minBufferUs = minBufferMs * 1000L;
        maxBufferUs = maxBufferMs * 1000L;
        bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        backBufferDurationUs = backBufferDurationMs * 1000L;
    }

    /** Forgets whether it was loading. */
    public void reset(boolean resetAllocator) {
        isLoading = false;
    }

    /**
     * Loads while the buffer is below the minimum (scaled by the speed above 1x, at most the
     * maximum), stops at the maximum, and in between keeps doing what it did.
     */
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs,
            float playbackSpeed) {
        long minUs = minBufferUs;
        if (playbackSpeed > 1) {
            minUs = Math.min(Math.round((double) minUs * playbackSpeed), maxBufferUs);
        }
        minUs = Math.max(minUs, MIN_BUFFER_FLOOR_US);
        if (bufferedDurationUs < minUs) {
            isLoading = true;
        } else if (bufferedDurationUs >= maxBufferUs) {
            isLoading = false;
        }
        return isLoading;
    }
}
