/*
 * Wraps the default load control with Media3's default buffer thresholds, letting time thresholds
 * take precedence over byte size, and lets callers retune those thresholds in seconds at runtime.
 * Each seconds-based setter converts to microseconds and writes the matching inherited field, so
 * the change applies to the next buffering decision. A separate flag can stop loading altogether,
 * whatever amount is buffered.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.DefaultLoadControl
import com.bitmovin.media3.exoplayer.upstream.DefaultAllocator
import com.bitmovin.player.core.media.LiveOffsetUtil
import com.bitmovin.player.core.media.TimeUtils

internal open class BufferingLoadControl : DefaultLoadControl(
    /* allocator = */ DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
    /* minBufferMs = */ DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
    /* maxBufferMs = */ DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
    /* bufferForPlaybackMs = */ DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
    /* bufferForPlaybackAfterRebufferMs = */
    DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
    /* targetBufferBytes = */ DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES,
    /* prioritizeTimeOverSizeThresholds = */ true,
    /* backBufferDurationMs = */ DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS,
    /* retainBackBufferFromKeyframe = */ DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME
) {
    /**
     * Starts true, so loading follows the inherited thresholds until a caller disables it.
     */
    private var continueLoadingEnabled = true

    var backBufferDurationSeconds: Double
        get() = LiveOffsetUtil.microsecondsToSeconds(backBufferDurationUs)
        set(value) {
            // Stored in microseconds, so 30.0 seconds becomes 30,000,000; the getter converts back
            // to seconds.
            backBufferDurationUs = TimeUtils.secondsToMicroseconds(value)
        }

    var maxBufferSeconds: Double
        get() = LiveOffsetUtil.microsecondsToSeconds(maxBufferUs)
        set(value) {
            maxBufferUs = TimeUtils.secondsToMicroseconds(value)
        }

    fun setContinueLoadingEnabled(enabled: Boolean) {
        continueLoadingEnabled = enabled
    }

    fun setBufferForPlaybackSeconds(value: Double) {
        bufferForPlaybackUs = TimeUtils.secondsToMicroseconds(value)
    }

    fun setBufferForPlaybackAfterRebufferSeconds(value: Double) {
        bufferForPlaybackAfterRebufferUs = TimeUtils.secondsToMicroseconds(value)
    }

    fun setMinBufferSeconds(value: Double) {
        minBufferUs = TimeUtils.secondsToMicroseconds(value)
    }

    override fun reset(resetAllocator: Boolean) {
        super.reset(resetAllocator)
    }

    override fun shouldContinueLoading(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        playbackSpeed: Float
    ): Boolean {
        // When the flag is false, && short-circuits, so the inherited threshold check is never run
        // and loading stops; when true, the inherited result alone decides.
        return continueLoadingEnabled && super.shouldContinueLoading(
            playbackPositionUs,
            bufferedDurationUs,
            playbackSpeed
        )
    }

    companion object
}
