package com.bitmovin.player.core.source

/**
 * Moves live playback against the live edge; times are seconds from the edge (not positive).
 */
internal interface TimeShiftService {
    /** Shifts to [time]; [completeBufferInAdvance] waits for the buffer at the target first. */
    fun timeShift(time: Double, completeBufferInAdvance: Boolean)

    /** Seeks to [time]; [gapPredictorEnabled] lets the seek land off a sync sample. */
    fun seek(time: Double, gapPredictorEnabled: Boolean)
}
