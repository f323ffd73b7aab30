/*
 * Builds a subtitle source with SubtitleMediaSource.Factory and checks the retry decision of its
 * period. A load error caused by a missing file fails at once, while another IOException is
 * retried.
 */
package com.bitmovin.player.core.exoplayer

import android.net.Uri
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.SingleSampleMediaPeriod
import com.bitmovin.media3.exoplayer.upstream.Loader
import com.bitmovin.player.core.loader.NoRetryChunkSource
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SubtitleMediaSourceTest {
    @Test
    fun `a missing subtitle file fails its period at once while other load errors go to the policy`() {
        val subtitle = MediaItem.SubtitleConfiguration.Builder(Uri.parse("https://example.test/en.vtt"))
            .setMimeType("text/vtt").build()
        // The data source factory throws if asked for a data source, so the test relies on nothing
        // being loaded.
        val source = SubtitleMediaSource.Factory(DataSource.Factory { error("the stand-in loads nothing") }).createMediaSource(subtitle, 1_000_000)
        assertTrue(source is SubtitleMediaSource)
        val period = source.createPeriod(MediaSource.MediaPeriodId("p0"), object : com.bitmovin.media3.exoplayer.upstream.Allocator {}, 0)
        assertTrue(period is NoRetryChunkSource)
        val loadable = SingleSampleMediaPeriod.SourceLoadable(period.dataSpec)

        // The FileNotFoundException is only the cause of the thrown exception, so the test expects
        // the period to look through the cause to treat the file as missing.
        val missing = IOException(FileNotFoundException("en.vtt"))
        assertSame(Loader.DONT_RETRY_FATAL, period.onLoadError(loadable, 0, 0, missing, 1))
        // The last argument is the error count; a plain IOException at the first error is retried.
        assertSame(Loader.RETRY, period.onLoadError(loadable, 0, 0, IOException("reset"), 1))
    }
}
