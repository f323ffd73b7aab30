/*
 * Checks that CallbackMetadataDecoderFactory wraps the default decoder so that each decode also
 * hands the decoded Metadata and its time in seconds to a callback. The test hand-builds one emsg
 * sample, decodes it, and compares the heard result with the returned one.
 */
package com.bitmovin.player.core.metadata2

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Metadata
import com.bitmovin.media3.exoplayer.metadata.MetadataDecoderFactory
import com.bitmovin.media3.extractor.metadata.MetadataInputBuffer
import com.bitmovin.media3.extractor.metadata.emsg.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CallbackMetadataDecoderTest {
    @Test
    fun `a decoded emsg sample reaches the listener at its media time, without the renderer's offset`() {
        val heard = mutableListOf<Pair<Metadata, Double>>()
        val format = Format().apply { sampleMimeType = "application/x-emsg" }
        val decoder = CallbackMetadataDecoderFactory(MetadataDecoderFactory.DEFAULT) { metadata, time -> heard += metadata to time }
            .createDecoder(format)
        // scheme, value (null-terminated), duration in ms, id, payload
        val emsg = ByteBuffer.allocate(64).put("urn:x\u0000".toByteArray()).put("1\u0000".toByteArray())
            .putLong(2_000).putLong(7).put(byteArrayOf(9)).flip() as ByteBuffer

        // timeUs carries an offset of 1,000,000,000,000 µs on top of 2,500,000 µs. The callback
        // reports 2.5 s, so the offset is removed: 2,500,000 / 1,000,000 = 2.5.
        val decoded = decoder.decode(MetadataInputBuffer().apply { data = emsg; timeUs = 1_000_000_000_000L + 2_500_000 })

        val (metadata, time) = heard.single()
        // The callback receives a Metadata equal to what decode returns.
        assertEquals(decoded, metadata)
        assertEquals(2.5, time, 0.0)
        assertEquals(listOf("urn:x", "1", 2_000L, 7L), (metadata.get(0) as EventMessage).run { listOf(schemeIdUri, value, durationMs, id) })
    }
}
