/*
 * Drives the offline content manager end to end against an HTTP server on the loopback address
 * that serves a small DASH manifest, an HLS playlist set, a thumbnail track and their segments.
 * Each test asks for the options, marks entries for download or delete, calls process, and then
 * waits on the listener's events and the delivered options. Each segment's body is its own path,
 * so the content folder's files show which segments were stored. A latch can hold back one segment
 * to catch a download in progress, and the download controller's process-wide pause is reset after
 * each test.
 */
package com.bitmovin.player.api.offline

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.R
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.offline.service.BitmovinDownloadService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.robolectric.Robolectric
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
import com.bitmovin.player.LocalFiles
import com.bitmovin.player.awaitUntil
import org.junit.After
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
    /**
     * Gives each test a new root for the content folder.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** Two video renditions and one audio track, each an initialization and two 2 s segments. */
    private val manifest = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S">
          <Period id="0">
            <AdaptationSet contentType="video" mimeType="video/mp4" codecs="avc1.42c01e">
              <SegmentTemplate initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s" duration="2" timescale="1"/>
              <Representation id="v1" bandwidth="500000" width="320" height="180"/>
              <Representation id="v2" bandwidth="900000" width="640" height="360"/>
            </AdaptationSet>
            <AdaptationSet contentType="audio" mimeType="audio/mp4" codecs="mp4a.40.2" lang="en">
              <SegmentTemplate initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s" duration="2" timescale="1"/>
              <Representation id="a1" bandwidth="64000"/>
            </AdaptationSet>
          </Period>
        </MPD>
    """.trimIndent()
    /**
     * Nine paths, three for each of the three renditions (init, segment 1, segment 2); each path
     * is served as its own text.
     */
    private val segments = listOf("v1", "v2", "a1").flatMap { id -> listOf("/$id/init.mp4", "/$id/1.m4s", "/$id/2.m4s") }
    /** The same renditions in HLS: a multivariant playlist and a media playlist of two segments each. */
    private val hlsPlaylist = """
        #EXTM3U
        #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",LANGUAGE="en",URI="a1.m3u8"
        #EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=320x180,CODECS="avc1.42c01e,mp4a.40.2",AUDIO="aud"
        v1.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=640x360,CODECS="avc1.42c01e,mp4a.40.2",AUDIO="aud"
        v2.m3u8
    """.trimIndent()
    /**
     * Each segment line names a .ts path under the rendition id, which the served map answers with
     * that path's text.
     */
    private fun mediaPlaylist(id: String) =
        "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\n$id/1.ts\n#EXTINF:2,\n$id/2.ts\n#EXT-X-ENDLIST\n"
    /**
     * Path to response body; any path missing from this map gets a 404. In missing.mpd, segments
     * of 1 s over the 4 s presentation number 1 to 4, and 3 and 4 are not in this map. The VTT has
     * one 0 to 5 s cue on a 10 by 10 region of the three-byte tile.
     */
    private val served = mapOf(
        "/content.mpd" to manifest.toByteArray(),
        // the same content, naming a segment that the server refuses
        "/missing.mpd" to manifest.replace("duration=\"2\"", "duration=\"1\"").toByteArray(),
        "/thumbs.vtt" to "WEBVTT\n\n00:00.000 --> 00:05.000\ntile.jpg#xywh=0,0,10,10\n".toByteArray(),
        "/tile.jpg" to byteArrayOf(1, 2, 3),
    ) + segments.associateWith { it.toByteArray() } + ("/hls.m3u8" to hlsPlaylist.toByteArray()) +
        listOf("v1", "v2", "a1").flatMap { id ->
            listOf("/$id.m3u8" to mediaPlaylist(id).toByteArray(), "/$id/1.ts" to "/$id/1.ts".toByteArray(), "/$id/2.ts" to "/$id/2.ts".toByteArray())
        }
    /** Held back until opened: the segment's answer waits for it. */
    private var gate = CountDownLatch(0)
    /**
     * Every path asked for, in order; it is locked because the handler runs on the pool's threads
     * while the test reads it.
     */
    private val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, which base then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            synchronized(requests) { requests += exchange.requestURI.path }
            val body = served[exchange.requestURI.path]
            // Only the second segment of v1 waits on the latch. The initial latch has a count of
            // zero, so the request goes on at once unless a test has set a count of one.
            if (exchange.requestURI.path == "/v1/2.m4s") gate.await()
            // With a length of -1 the server sends a 404 with no body; otherwise the length is the
            // exact byte count.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            // Closing the body stream ends the exchange.
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        // a held-back segment holds back no other request
        executor = Executors.newCachedThreadPool()
        start()
    }
    /**
     * The same address and port, prefixed to every source URL.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * One string for each listener callback, which the waits look for and which the timeout
     * message shows.
     */
    private val events = mutableListOf<String>()
    /**
     * The options most recently delivered, whether by onOptionsAvailable or by onCompleted;
     * freshOptions clears it before a new request.
     */
    private var options: OfflineContentOptions? = null
    private val listener = object : OfflineContentManagerListener {
        override fun onOptionsAvailable(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            this@OfflineContentManagerTest.options = options
        }

        // Logged as, for example, "progress 100.0"; the first test reads the last of these lines.
        override fun onProgress(sourceConfig: SourceConfig, progress: Float) {
            events += "progress $progress"
        }

        // Keeping the options delivered with completion lets tests read each entry's state after a
        // download or delete.
        override fun onCompleted(sourceConfig: SourceConfig, options: OfflineContentOptions) {
            this@OfflineContentManagerTest.options = options
            events += "completed"
        }

        // The error code becomes part of the event, so a test can wait for a specific code.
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

    /**
     * Undoes a pause that a test may have left, since the pause belongs to the whole process and
     * would hold back the next test's downloads.
     */
    @After
    fun stop() {
        OfflineDownloadController.setPaused(false)
        server.stop(0)
    }

    /**
     * Waits on the main looper, with the event log in any timeout message.
     */
    private fun awaitUntil(condition: () -> Boolean) = awaitUntil({ events }, condition)

    /**
     * Each manager works in the test's temporary folder, under the name "content".
     */
    private fun manager(config: SourceConfig) = OfflineContentManager.getOfflineContentManager(
        config, folder.root.path, "content", listener, RuntimeEnvironment.getApplication(),
    )

    /**
     * Clearing the field first makes the wait end on the reply to this request, not on options
     * delivered earlier.
     */
    private fun freshOptions(manager: OfflineContentManager): OfflineContentOptions {
        options = null
        manager.getOptions()
        awaitUntil { options != null }
        return options!!
    }

    private fun videoState() = options!!.videoOptions.first().state

    /**
     * Where the downloaded and cached files of the content folder end up.
     */
    private val downloads get() = File(folder.root, "content/downloads")

    /** The contents of the content folder's cached files, as text. */
    private fun cached() = downloads.listFiles()!!.map { String(it.readBytes()) }.toSet()

    /**
     * Null when no notification is present, so it can be compared with the expected string while
     * the service is still starting.
     */
    private fun text(notification: Notification?) = notification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun listsAnOptionPerRenditionDownloadsOneWithTheServiceNotificationsPlaysItOfflineAndDeletesIt() {
        val app = RuntimeEnvironment.getApplication()
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Dash))

        // One video option for each Representation (v1, v2) and the single English audio track.
        val listed = freshOptions(manager)
        assertEquals(listOf("v1", "v2"), listed.videoOptions.map { it.id })
        assertEquals(listOf("en"), listed.audioOptions.map { it.language })
        // A second request lists the same two entries again.
        assertEquals(listOf("v1", "v2"), freshOptions(manager).videoOptions.map { it.id })
        // Holds back /v1/2.m4s, so the download is still running while the foreground notification
        // is checked.
        gate = CountDownLatch(1)
        listed.videoOptions.first().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        // Robolectric only records the intent that process starts; the service is built from that
        // intent and started by hand.
        val service = Robolectric.buildService(BitmovinDownloadService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Read anew on each call, because the service replaces the notification as the download
        // moves on.
        val foreground = { notifications.getNotification(BitmovinDownloadService.FOREGROUND_NOTIFICATION_ID) }
        awaitUntil { text(foreground()) == app.getString(R.string.exo_download_downloading) }
        // The notification's progress runs from 0 to 100.
        assertEquals(100, foreground()!!.extras.getInt(Notification.EXTRA_PROGRESS_MAX))

        // Releases the held segment, so the download can complete.
        gate.countDown()
        awaitUntil { "completed" in events }
        // Only the chosen rendition is downloaded; the other remains available to download.
        assertEquals(listOf(OfflineOptionEntryState.Downloaded, OfflineOptionEntryState.NotDownloaded), options!!.videoOptions.map { it.state })
        // The last progress event reports 100 percent.
        assertEquals("progress 100.0", events.last { it.startsWith("progress") })
        // The manifest and the three v1 files only: neither v2 nor the audio track was fetched.
        assertEquals(setOf(manifest, "/v1/init.mp4", "/v1/1.m4s", "/v1/2.m4s"), cached())
        // The service stops itself once no download is left, and a completed notification has been
        // posted.
        awaitUntil { shadowOf(service).isStoppedBySelf }
        assertTrue(notifications.allNotifications.any { text(it) == app.getString(R.string.exo_download_completed) })

        // played from the content folder, with the server gone
        val offlineConfig = manager.getOfflineSourceConfig()
        // From here on, any request to the server would fail.
        server.stop(0)
        // The request count before playback; it must not change, because playback reads only the
        // content folder.
        val requested = requests.size
        val player = Player.create(app)
        val errors = mutableListOf<String>()
        player.on(SourceEvent.Error::class.java, EventListener { errors += it.message })
        player.load(offlineConfig)
        // Waits until the offline source's qualities are known, with any source errors in the
        // timeout message.
        awaitUntil({ errors }) { player.availableVideoQualities.isNotEmpty() }
        // only the downloaded quality
        assertEquals(listOf("v1"), player.availableVideoQualities.map { it.id })
        // No source error was reported during offline loading.
        assertEquals(emptyList<String>(), errors)
        assertEquals(requested, requests.size)

        // Clears the log, so that "completed" below belongs to the delete.
        events.clear()
        val downloaded = freshOptions(manager)
        downloaded.videoOptions.first().action = OfflineOptionEntryAction.Delete
        manager.process(downloaded)
        // Completion and the state of NotDownloaded are awaited together, because the test expects
        // both from the delete.
        awaitUntil { "completed" in events && videoState() == OfflineOptionEntryState.NotDownloaded }
        // The delete leaves the downloads folder empty, manifest included.
        assertEquals(emptySet<String>(), cached())
        manager.release()
    }

    @Test
    fun aRenditionDownloadedWhileAnotherStillDownloadsIsReportedInTheOptions() {
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Dash))
        val listed = freshOptions(manager)
        // Holds back only v1's second segment; the audio track's segments are not gated.
        gate = CountDownLatch(1)
        listed.videoOptions.first().action = OfflineOptionEntryAction.Download
        listed.audioOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        // The audio track reports Downloaded while v1 is still held back.
        awaitUntil { options!!.audioOptions.single().state == OfflineOptionEntryState.Downloaded }
        assertEquals(OfflineOptionEntryState.Downloading, videoState())
        // Completion is not reported while any entry is still downloading.
        assertFalse("completed" in events)

        gate.countDown()
        awaitUntil { "completed" in events }
        manager.release()
    }

    @Test
    fun pausedDownloadsWaitUntilResumedAndAManualPauseIsReported() {
        // Loaded as a progressive source, the manifest URL gives a single video option.
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Progressive))
        // Paused before process, so the download is queued and reports Suspended instead of
        // starting.
        OfflineDownloadController.setPaused(true)
        val listed = freshOptions(manager)
        listed.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { options!!.videoOptions.single().state == OfflineOptionEntryState.Suspended }
        // Gives a download that was not paused time to finish, then runs the posted callbacks, to
        // show none completed.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("completed" in events)

        OfflineDownloadController.setPaused(false)
        // Unpauses, then resumes the queued downloads; the test expects completion after both
        // calls.
        OfflineDownloadController.resumeAll()
        awaitUntil { "completed" in events }
        assertEquals(OfflineOptionEntryState.Downloaded, freshOptions(manager).videoOptions.single().state)

        // A manual suspend of a finished download still reports onSuspended.
        manager.suspend()
        awaitUntil { "suspended" in events }
        manager.release()
    }

    @Test
    fun anHlsSourceListsItsVariantsAndRenditionsAndDownloadsOneVariant() {
        val manager = manager(SourceConfig("$base/hls.m3u8", SourceType.Hls))
        val listed = freshOptions(manager)
        // Bitrates come from each variant's BANDWIDTH attribute, in playlist order.
        assertEquals(listOf(500000, 900000), listed.videoOptions.map { it.bitrate })
        // The language comes from the EXT-X-MEDIA rendition of the audio group.
        assertEquals(listOf("en"), listed.audioOptions.map { it.language })
        listed.videoOptions.first().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { "completed" in events }
        // The multivariant playlist, the v1 media playlist and its two segments; the audio
        // playlist was not chosen.
        assertEquals(setOf(hlsPlaylist, mediaPlaylist("v1"), "/v1/1.ts", "/v1/2.ts"), cached())
        manager.release()
    }

    @Test
    fun theExampleHlsStreamWithoutCodecsIsDownloadedWithItsAudioAndPlaysOffline() {
        val app = RuntimeEnvironment.getApplication()
        // The example's files served locally; its HLS stream is expected to list one audio option
        // in "vi".
        val files = LocalFiles()
        val manager = manager(SourceConfig("${files.base}/hls/main.m3u8", SourceType.Hls))
        val listed = freshOptions(manager)
        assertEquals(listOf("vi"), listed.audioOptions.map { it.language })
        (listed.videoOptions + listed.audioOptions).forEach { it.action = OfflineOptionEntryAction.Download }
        manager.process(listed)
        awaitUntil { options!!.let { it.videoOptions + it.audioOptions }.all { it.state == OfflineOptionEntryState.Downloaded } }
        // Stops the file server, so the player below can only read the content folder.
        files.stop()

        val player = Player.create(app)
        val seen = mutableListOf<String>()
        player.on(SourceEvent.Error::class.java, EventListener { seen += it.message })
        player.on(PlayerEvent.Playing::class.java, EventListener { seen += "Playing" })
        player.load(manager.getOfflineSourceConfig())
        player.play()
        // The first event is awaited, and it must be Playing with no source error before it.
        awaitUntil({ seen }) { seen.isNotEmpty() }
        assertEquals(listOf("Playing"), seen)
        manager.release()
    }

    @Test
    fun aDownloadWaitingForTheNetworkGoesOnWhenItReturns() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The real network, kept so that it can be restored.
        val network = connectivity.activeNetworkInfo
        // With no active network, the downloads' network requirement is unmet.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // the process-wide requirements watcher made again, over this test's context
        OfflineDownloadController.updateRequirements(Requirements(0), app)
        OfflineDownloadController.updateRequirements(BitmovinDownloadService.DEFAULT_REQUIREMENTS, app)
        val manager = manager(SourceConfig("$base/content.mpd", SourceType.Progressive))
        val listed = freshOptions(manager)
        listed.videoOptions.single().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        // The download waits as Suspended until a network returns.
        awaitUntil { videoState() == OfflineOptionEntryState.Suspended }

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The connectivity broadcast makes the requirements watcher check the restored network
        // again.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        awaitUntil { "completed" in events }
        manager.release()
    }

    @Test
    fun theThumbnailTrackIsDownloadedWithItsImagesAndDeletedByItsOwnId() {
        val config = SourceConfig("$base/content.mpd", SourceType.Dash).apply {
            // A thumbnail track beside the source, whose id is "thumbs".
            thumbnailTrack = ThumbnailTrack("$base/thumbs.vtt", "thumbs")
        }
        val manager = manager(config)

        val listed = freshOptions(manager)
        // Only the thumbnail entry is marked; no video or audio entry is downloaded.
        listed.thumbnailOption!!.action = OfflineOptionEntryAction.Download
        manager.process(listed)
        awaitUntil { "completed" in events }
        // Fresh options report the thumbnail as Downloaded.
        assertEquals(OfflineOptionEntryState.Downloaded, freshOptions(manager).thumbnailOption!!.state)
        // the track's file and image, beside the manifest read for the options
        assertEquals(3, downloads.listFiles()!!.size)

        events.clear()
        val downloaded = freshOptions(manager)
        // The delete is asked for with the track's own entry.
        downloaded.thumbnailOption!!.action = OfflineOptionEntryAction.Delete
        manager.process(downloaded)
        // the weighted progress may reach 100 before the removal ends (the completed weight stays)
        awaitUntil { options!!.thumbnailOption!!.state == OfflineOptionEntryState.NotDownloaded }
        // The delete removes at least one of the three files.
        assertTrue(downloads.listFiles()!!.size < 3)
        manager.release()
    }

    @Test
    fun aDownloadThatTheServerRefusesFailsWithItsError() {
        // The manifest names segments 3 and 4, which the server answers with 404.
        val manager = manager(SourceConfig("$base/missing.mpd", SourceType.Dash))
        val listed = freshOptions(manager)
        listed.videoOptions.first().action = OfflineOptionEntryAction.Download
        manager.process(listed)
        // The refusal is reported as DownloadFailed, and then the entry's state becomes Failed.
        awaitUntil { "error ${OfflineErrorCode.DownloadFailed}" in events }
        awaitUntil { videoState() == OfflineOptionEntryState.Failed }
        // A download that fails is never also reported as completed.
        assertFalse("completed" in events)
        manager.release()
    }
}
