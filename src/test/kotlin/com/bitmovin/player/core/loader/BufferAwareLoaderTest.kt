/*
 * Tests createCompositeLoader over ChunkSampleStreams of several track types. Streams are grouped
 * by type, and a type's buffered position is the smallest among its streams. A type with no
 * streams falls back to the smallest over all streams. It also checks that
 * setRebufferingAllowed(false) stops reevaluateBuffer from reaching the streams.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSampleStream
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric for the SparseArray that groups the loaders. */
@RunWith(RobolectricTestRunner::class)
class BufferAwareLoaderTest {
    /**
     * A stub stream that reports a fixed buffered position and records every reevaluateBuffer
     * position it receives.
     */
    private class Stream(trackType: Int, private val bufferedUs: Long) :
        ChunkSampleStream<ChunkSource>(trackType, IntArray(0), arrayOf(), null, null, null, 0, null, null, null, null) {
        val reevaluated = mutableListOf<Long>()
        override fun getBufferedPositionUs() = bufferedUs
        override fun reevaluateBuffer(positionUs: Long) { reevaluated += positionUs }
    }

    @Test
    fun `a track type's buffer ends with its shortest loader, a type without loaders with the whole period's`() {
        val loader = listOf(
            Stream(C.TRACK_TYPE_AUDIO, 6_000_000), Stream(C.TRACK_TYPE_AUDIO, 4_000_000), Stream(C.TRACK_TYPE_VIDEO, 9_000_000),
        ).toTypedArray().createCompositeLoader()

        // Audio has 6,000,000 and 4,000,000, so its minimum is 4,000,000.
        assertEquals(4_000_000, loader.getPrimaryBufferedPositionUs())
        // The only video stream gives 9,000,000.
        assertEquals(9_000_000, loader.getSecondaryBufferedPositionUs())
        // Text has no stream, so the whole period's minimum, min(6M, 4M, 9M) = 4M, is used.
        assertEquals(4_000_000, loader.getBufferedPositionUs(C.TRACK_TYPE_TEXT))
    }

    @Test
    fun `with rebuffering not allowed the buffer is not reevaluated`() {
        val stream = Stream(C.TRACK_TYPE_VIDEO, 9_000_000)
        val loader = arrayOf(stream).createCompositeLoader()

        loader.reevaluateBuffer(1_000_000)
        loader.setRebufferingAllowed(false)
        // With rebuffering disallowed, this call does not reach the stream, so only 1,000,000 is
        // recorded.
        loader.reevaluateBuffer(2_000_000)

        assertEquals(listOf(1_000_000L), stream.reevaluated)
    }
}
