/*
 * Runs OfflineContentManager against an HttpServer on the loopback address. The server serves a
 * one-representation Widevine DASH manifest, four bytes of media, and a licence endpoint that
 * answers 403 while `licence` is null and otherwise 200 with those bytes, counting every request.
 * Listener callbacks are recorded as strings in `events`, which the tests poll with `awaitUntil`.
 * Each test either downloads through the manager or preseeds a stored licence and a track state
 * file with `storeLicence`. It then renews, releases, or hands a download update straight to
 * OfflineDrmUpdateHandler, and checks the licence file, the listener events and the request count.
 * After each test the download controller is unpaused and the server stopped.
 */
package com.bitmovin.player.core.offline2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadProgress
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.player.offline.OfflineContent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import android.os.Looper
import android.util.Base64
import com.bitmovin.media3.extractor.mp4.PsshAtomUtil
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.exception.NoConnectionException
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.OfflineEvent
import com.bitmovin.player.api.offline.OfflineContentManager
import com.bitmovin.player.api.offline.OfflineContentManagerListener
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.drm.DrmStorage
import com.bitmovin.player.core.download.OfflineDownloadController
import com.bitmovin.player.core.storage.TrackStateEntry
import com.bitmovin.player.core.storage.TrackStateFileProvider
import com.bitmovin.player.core.streamkey.DashStreamKey
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import com.bitmovin.player.awaitUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The offline licence of a Widevine DASH content, kept by the offline entry, against a licence server on this machine (refusing unless told a licence). */
@RunWith(RobolectricTestRunner::class)
class OfflineLicenseTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The pssh box is built at run time from WidevineConfig.UUID, so the manifest carries Widevine
     * protection data for the download's licence request.
     */
    private val manifest = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT40S">
          <Period id="0" start="PT0S">
            <AdaptationSet mimeType="video/mp4" contentType="video">
              <ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed">
                <cenc:pssh>${Base64.encodeToString(PsshAtomUtil.buildPsshAtom(WidevineConfig.UUID, byteArrayOf(1)), Base64.NO_WRAP)}</cenc:pssh>
              </ContentProtection>
              <Representation id="video" bandwidth="500000" codecs="avc1.42c01e" width="320" height="180">
                <BaseURL>content.mp4</BaseURL>
              </Representation>
            </AdaptationSet>
          </Period>
        </MPD>
    """.trimIndent().toByteArray()
    private var licenceRequests = 0
    private var licence: ByteArray? = null
    /**
     * Port 0 lets the system choose a free port, which is read back for `base`.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/content.mpd") { exchange ->
            exchange.sendResponseHeaders(200, manifest.size.toLong())
            exchange.responseBody.use { it.write(manifest) }
        }
        // the representation's data, which the download fetches before the licence is asked for
        createContext("/content.mp4") { exchange ->
            exchange.sendResponseHeaders(200, 4)
            exchange.responseBody.use { it.write(byteArrayOf(0, 0, 0, 4)) }
        }
        createContext("/licence") { exchange ->
            licenceRequests++
            exchange.sendResponseHeaders(if (licence == null) 403 else 200, licence?.size?.toLong() ?: -1)
            licence?.let { exchange.responseBody.write(it) }
            // The body is not wrapped in `use` here, so closing the exchange is what ends the
            // response.
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val config = SourceConfig("$base/content.mpd", SourceType.Dash).apply {
        drmConfig = WidevineConfig("$base/licence")
    }
    /**
     * The folder name "content" matches the id the manager is opened with in `manager()`.
     */
    private val licenceFile get() = File(folder.root, "content/drm.license")

    private val events = mutableListOf<String>()
    private var options: OfflineContentOptions? = null
    private val listener = object : OfflineContentManagerListener {
        override fun onOptionsAvailable(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            this@OfflineLicenseTest.options = options
        }

        override fun onProgress(sourceConfig: SourceConfig, progress: Float) = Unit

        override fun onCompleted(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            events += "completed"
        }

        override fun onError(sourceConfig: SourceConfig, code: OfflineErrorCode, message: String?) {
            events += "error $code"
        }

        override fun onSuspended(sourceConfig: SourceConfig) = Unit

        override fun onResumed(sourceConfig: SourceConfig) = Unit

        override fun onDrmLicenseUpdated(sourceConfig: SourceConfig) {
            events += "licence updated"
        }
    }

    @After
    fun stop() {
        OfflineDownloadController.setPaused(false)
        server.stop(0)
    }

    private fun awaitUntil(condition: () -> Boolean) = awaitUntil({ events }, condition)

    private fun manager() = OfflineContentManager.getOfflineContentManager(
        config, folder.root.path, "content", listener, RuntimeEnvironment.getApplication(),
    )

    /** A stored licence and, with [downloaded], one downloaded rendition in the track state file. */
    private fun storeLicence(downloaded: Boolean) {
        // Creates the entry's folder, matching the path and id the manager is opened with.
        File(folder.root, "content").mkdirs()
        DrmStorage(licenceFile).save(byteArrayOf(7, 7))
        // With `downloaded`, one entry is written to the track state file. Otherwise the file is
        // written with no entries.
        val entries = if (downloaded) arrayOf(TrackStateEntry(DashStreamKey(0, 0, 0, 0), 3)) else emptyArray()
        TrackStateFileProvider.provide(File(folder.root, "content/tracks.state")).write(*entries)
    }

    @Test
    fun aCompletedDownloadKeepsTheServersLicenceAndARenewalReplacesIt() {
        // The licence is set before the download starts, so the licence request during the
        // download succeeds.
        licence = byteArrayOf(1, 1)
        val manager = manager()
        manager.getOptions()
        awaitUntil { options != null }
        // Selects the only video option for download.
        options!!.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(options!!)

        // written on the licence task's thread: read once whole
        fun stored(licence: ByteArray) = runCatching { DrmStorage(licenceFile).load() }.getOrNull()?.contentEquals(licence) == true
        awaitUntil { stored(byteArrayOf(1, 1)) }

        // not renewable: the licence is released, then fetched anew
        licence = byteArrayOf(2, 2)
        // Clears earlier events so that a "licence updated" from before renewal cannot satisfy the
        // wait.
        events.clear()
        manager.renewOfflineLicense()
        awaitUntil { "licence updated" in events && stored(byteArrayOf(2, 2)) }
        // 3 requests: one during the download, one to release the old licence, and one to fetch
        // the new one.
        assertEquals(3, licenceRequests)
        manager.release()
    }

    @Test
    fun aLicenceWithoutDownloadedRenditionsIsRemovedOnRenewal() {
        storeLicence(downloaded = false)
        val manager = manager()

        manager.renewOfflineLicense()
        awaitUntil { "licence updated" in events }
        assertFalse(licenceFile.exists())
        assertEquals(0L, manager.getRemainingOfflineLicenseDuration().licenseDuration)
        manager.release()
    }

    @Test
    fun aFailedRenewalIsAnErrorAndKeepsTheStoredLicence() {
        // `licence` is null, so the server refuses with 403 and the renewal ends in DrmGeneral.
        // The stored bytes 7, 7 must be untouched.
        storeLicence(downloaded = true)
        val manager = manager()

        manager.renewOfflineLicense()
        awaitUntil { "error ${OfflineErrorCode.DrmGeneral}" in events }
        assertArrayEquals(byteArrayOf(7, 7), DrmStorage(licenceFile).load())
        assertFalse("licence updated" in events)
        manager.release()
    }

    @Test
    fun aDownloadStillRunningAsksForNoLicence() {
        storeLicence(downloaded = true)
        // A thread with its own looper runs the handler's work the way a real download thread
        // would.
        val thread = HandlerThread("drm").apply { start() }
        val handler = OfflineDrmUpdateHandler().apply {
            // Errors are added under a lock because they arrive on the "drm" thread.
            configure(Handler(thread.looper), "test") { _, code, _ -> synchronized(events) { events += "error $code" } }
        }
        val request = DownloadRequest.Builder("id", Uri.parse(config.url)).setStreamKeys(listOf(StreamKey(0, 0, 0))).build()
        // A download in STATE_DOWNLOADING triggers no licence work, which the checks below confirm
        // by the request count, the events and the stored bytes.
        handler.onDownloadUpdated(OfflineContent("content", folder.root.path, config),
            Download(request, Download.STATE_DOWNLOADING, 0, 0, -1, 0, 0, DownloadProgress()))

        // the handler's thread has run what was posted before
        val done = CountDownLatch(1)
        Handler(thread.looper).post { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        thread.quit()
        assertEquals(0, licenceRequests)
        assertEquals(emptyList<String>(), events)
        assertArrayEquals(byteArrayOf(7, 7), DrmStorage(licenceFile).load())
    }

    @Test
    fun withoutANetworkNoRenewalStarts() {
        storeLicence(downloaded = false)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the renewal call itself throws before any work is posted.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val manager = manager()

        assertThrows(NoConnectionException::class.java) { manager.renewOfflineLicense() }
        // Flushes anything posted to the main looper before the file is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(byteArrayOf(7, 7), DrmStorage(licenceFile).load())
        manager.release()
    }

    @Test
    fun aRefusedReleaseIsAWarningAndTheLicenceIsRemovedAnyway() {
        // `licence` is null, so the server refuses the release. The refusal must surface as
        // exactly one DrmLicenseReleaseFailed warning, and the stored licence must still be
        // deleted.
        storeLicence(downloaded = true)
        val manager = manager()
        val warnings = mutableListOf<OfflineWarningCode>()
        manager.on(OfflineEvent.Warning::class) { warnings += it.code }

        manager.releaseLicense()
        awaitUntil { "licence updated" in events && warnings.isNotEmpty() }
        assertEquals(listOf(OfflineWarningCode.DrmLicenseReleaseFailed), warnings)
        assertNull(DrmStorage(licenceFile).load())
        manager.release()
    }
}
