/*
 * Checks that PriorityDecoderInfosProvider moves hardware decoders behind the rest of the list it
 * wraps, keeping the order within each group.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.exoplayer.mediacodec.MediaCodecInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class PriorityDecoderInfosProviderTest {
    @Test
    fun `hardware decoders go after the others, each group in its order`() {
        val infos = listOf(
            MediaCodecInfo("hw1", true), MediaCodecInfo("sw1", false),
            MediaCodecInfo("hw2", true), MediaCodecInfo("sw2", false)
        )
        // Returns the same four decoders whatever the mime type and flags; hw1, sw1, hw2, sw2
        // becomes sw1, sw2, hw1, hw2.
        val provider = PriorityDecoderInfosProvider { _, _, _ -> infos }
        assertEquals(
            listOf("sw1", "sw2", "hw1", "hw2"),
            provider.getDecoderInfos("video/avc", false, false).map { it.name }
        )
    }
}
