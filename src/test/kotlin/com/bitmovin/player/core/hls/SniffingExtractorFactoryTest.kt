package com.bitmovin.player.core.hls

import android.net.Uri
import androidx.media3.extractor.ts.TsExtractor
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.util.TimestampAdjuster
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.extractor.DefaultExtractorInput
import com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SniffingExtractorFactoryTest {
    // Six TS null packets: the sync byte every 188 bytes.
    private val ts = ByteArray(6 * 188) { if (it % 188 == 0) 0x47 else if (it % 188 == 1) 0x1f else -1 }

    // An ftyp box of a fragmented-MP4 brand, then a moof box.
    private val fmp4 = byteArrayOf(0, 0, 0, 16) + "ftypiso6".toByteArray() + byteArrayOf(0, 0, 0, 0, 0, 0, 0, 8) + "moof".toByteArray()

    private fun extract(url: String, bytes: ByteArray) = SniffingExtractorFactory(fragmentFlags = 2, customSniffing = true).createExtractor(
        Uri.parse(url), Format(), null, TimestampAdjuster(0), emptyMap(),
        DefaultExtractorInput(ByteArrayInputStream(bytes)::read, 0, bytes.size.toLong()), PlayerId.UNSET,
    ).extractor

    @Test
    fun `the sniffed bytes choose the extractor, fragmented MP4 with the factory's flags ORed in`() {
        assertTrue(extract("http://host/segment.ts", ts).underlyingImplementation is TsExtractor)
        // The url names MP4, the bytes are TS.
        assertTrue(extract("http://host/segment.mp4", ts).underlyingImplementation is TsExtractor)
        val fragmented = extract("http://host/segment.m4s", fmp4)
        // The engine's emsg track flag (4) and the factory's 2.
        assertEquals(6, (fragmented as FragmentedMp4Extractor).flags)
    }
}
