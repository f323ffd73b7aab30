package com.bitmovin.player.api.offline

import android.os.Looper
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.download.OfflineDownloadController
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import com.bitmovin.player.awaitUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The offline entry on a content folder, downloading from a server on this machine. */
@RunWith(RobolectricTestRunner::class)
class OfflineContentManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val manifest = "<MPD/>".toByteArray()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        mapOf(
            "/content.mpd" to manifest,
            "/thumbs.vtt" to "WEBVTT\n\n00:00.000 --> 00:05.000\ntile.jpg#xywh=0,0,10,10\n".toByteArray(),
            "/tile.jpg" to byteArrayOf(1, 2, 3),
        ).forEach { (path, body) ->
            createContext(path) { exchange ->
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    private val events = mutableListOf<String>()
    private var options: OfflineContentOptions? = null
    private val listener = object : OfflineContentManagerListener {
        override fun onOptionsAvailable(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            this@OfflineContentManagerTest.options = options
        }

        override fun onProgress(sourceConfig: SourceConfig, progress: Float) {
            events += "progress $progress"
        }

        override fun onCompleted(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            this@OfflineContentManagerTest.options = options
            events += "completed"
        }

        override fun onError(sourceConfig: SourceConfig, code: OfflineErrorCode, message: String?) {
            events += "error $code"
        }

        override fun onSuspended(sourceConfig: SourceConfig) {
            events += "suspended"
        }

        override fun onResumed(sourceConfig: SourceConfig) {
            events += "resumed"
        }

        override fun onDrmLicenseUpdated(sourceConfig: SourceConfig) = Unit
    }

    @After
    fun stop() {
        OfflineDownloadController.setPaused(false)
        server.stop(0)
    }

    private fun awaitUntil(condition: () -> Boolean) = awaitUntil({ events }, condition)

    private fun manager(config: SourceConfig) = OfflineContentManager.getOfflineContentManager(
        config, folder.root.path, "content", listener, RuntimeEnvironment.getApplication(),
    )

    private fun freshOptions(manager: OfflineContentManager): OfflineContentOptions {
        options = null
        manager.getOptions()
        awaitUntil { options != null }
        return options!!
    }

    private fun videoState() = options!!.videoOptions.single().state

    @Test
    fun listsTheOptionsDownloadsTheContentAndDeletesIt() {
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Dash))

        val listed = freshOptions(manager)
        assertEquals(OfflineOptionEntryState.NotDownloaded, videoState())
        listed.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { "completed" in events }
        assertEquals(OfflineOptionEntryState.Downloaded, videoState())
        assertEquals("progress 100.0", events.last { it.startsWith("progress") })
        val cached = File(folder.root, "content/downloads").listFiles()!!.single()
        assertArrayEquals(manifest, cached.readBytes())

        events.clear()
        val downloaded = freshOptions(manager)
        downloaded.videoOptions.single().action = OfflineOptionEntryAction.Delete
        manager.process(downloaded)
        // the weighted progress reaches 100 while the removal runs (the completed weight stays)
        awaitUntil { "completed" in events && videoState() == OfflineOptionEntryState.NotDownloaded }
        assertFalse(cached.exists())
        manager.release()
    }

    @Test
    fun pausedDownloadsWaitUntilResumedAndAManualPauseIsReported() {
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Progressive))
        OfflineDownloadController.setPaused(true)
        val listed = freshOptions(manager)
        listed.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { options!!.videoOptions.single().state == OfflineOptionEntryState.Suspended }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("completed" in events)

        OfflineDownloadController.setPaused(false)
        OfflineDownloadController.resumeAll()
        awaitUntil { "completed" in events }
        assertEquals(OfflineOptionEntryState.Downloaded, freshOptions(manager).videoOptions.single().state)

        manager.suspend()
        awaitUntil { "suspended" in events }
        manager.release()
    }

    @Test
    fun theThumbnailTrackIsDownloadedWithItsImagesAndDeletedByItsOwnId() {
        val config = SourceConfig("$base/content.mpd", SourceType.Dash).apply {
            thumbnailTrack = ThumbnailTrack("$base/thumbs.vtt", "thumbs")
        }
        val manager = manager(config)
        val downloads = File(folder.root, "content/downloads")

        val listed = freshOptions(manager)
        listed.thumbnailOption!!.action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { "completed" in events }
        assertEquals(OfflineOptionEntryState.Downloaded, freshOptions(manager).thumbnailOption!!.state)
        assertEquals(2, downloads.listFiles()!!.size)

        events.clear()
        val downloaded = freshOptions(manager)
        downloaded.thumbnailOption!!.action = OfflineOptionEntryAction.Delete
        manager.process(downloaded)
        awaitUntil { "completed" in events }
        assertEquals(OfflineOptionEntryState.NotDownloaded, freshOptions(manager).thumbnailOption!!.state)
        assertTrue(downloads.listFiles()!!.size < 2)
        manager.release()
    }

    @Test
    fun aDownloadThatTheServerRefusesFailsWithItsError() {
        val manager = manager(SourceConfig("$base/missing.mpd", SourceType.Dash))
        val listed = freshOptions(manager)
        listed.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { "error ${OfflineErrorCode.DownloadFailed}" in events }
        awaitUntil { videoState() == OfflineOptionEntryState.Failed }
        assertFalse("completed" in events)
        manager.release()
    }
}
