/*
 * Covers the thumbnail path from loading to lookup: getThumbnail on a player with a WebVTT track,
 * the WebVTT parser and its warnings, and the loader for asset and file URLs. It also covers the
 * timeline store that picks a track by resolution, the tile arithmetic of ThumbnailCreator, the
 * HLS image stream parser and the DASH thumbnail loader. A local HttpServer on a random loopback
 * port serves the fixed files in the map, and every URL is built from base so relative paths
 * resolve against it. Parser, loader and deficiency service are fields shared by several tests,
 * and warnings collects each warning passed to emit.
 */
package com.bitmovin.player.core.thumbnail

import android.net.Uri
import android.os.Looper
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.dash.manifest.AdaptationSet
import com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.Descriptor
import com.bitmovin.media3.exoplayer.dash.manifest.Period
import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri
import com.bitmovin.media3.exoplayer.dash.manifest.Representation
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.media.Resolution
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.core.imp.ImpThumbnailParser
import com.bitmovin.player.core.imp.Playlist
import com.bitmovin.player.core.media.HlsManifestParser
import com.bitmovin.player.core.imp.parseImageStreamPlaylist
import com.bitmovin.player.core.imp.PlaylistParseResult
import com.bitmovin.player.core.thumbnail2.DashThumbnailLoader
import com.bitmovin.player.core.thumbnail2.ThumbnailResult
import com.bitmovin.player.core.webvtt.WebVttThumbnailTrackParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThumbnailTest {
    /**
     * Paths served by the local server. Any other path gets a 404 with no body, which is how the
     * missing track fails to load.
     */
    private val files = mapOf(
        "/content.mpd" to java.io.File("example/data/content.mpd").readText(),
        "/thumbs/track.vtt" to """
            WEBVTT

            00:00.000 --> 00:05.000
            ../img/sprite.jpg#xywh=0,0,160,90

            00:05.000 --> 00:10.000
            ../img/sprite.jpg#xywh=160,0,160,90
        """.trimIndent(),
        "/thumbs/whole.vtt" to "WEBVTT\n\n00:01:00.000 --> 00:01:10.000\nhttp://cdn/one.jpg\n",
        "/thumbs/notvtt.vtt" to "00:00.000 --> 00:05.000\nsprite.jpg\n",
        "/hls/images/tiles.m3u8" to """
            #EXTM3U
            #EXT-X-IMAGES-ONLY
            #EXTINF:4.0,
            #EXT-X-TILES:RESOLUTION=160x90,LAYOUT=2x2,DURATION=1.0
            tiles/0.jpg
            #EXTINF:4.0,
            tiles/1.jpg
        """.trimIndent(),
    )
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]?.toByteArray()
            // A length of -1 tells HttpServer that no response body follows, which fits the 404
            // case.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    /**
     * The port is only known after start, so every URL has to be built from this value.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun `the player answers getThumbnail from the source's WebVTT thumbnail track`() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        player.load(SourceConfig("$base/content.mpd", SourceType.Dash).apply { thumbnailTrack = ThumbnailTrack("$base/thumbs/track.vtt") })
        // The track loads asynchronously, so this polls up to 500 times, idling the main looper
        // and sleeping 10 ms between tries, and stops as soon as a thumbnail is there.
        var steps = 500
        while (player.getThumbnail(2.0) == null && steps-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val sprite = "$base/img/sprite.jpg"
        // The cue's ../img/sprite.jpg resolves against /thumbs/track.vtt to /img/sprite.jpg on the
        // server, and the raw cue text is kept as the last field. Time 2.0 falls in the first cue
        // (0 to 5 s) and 7.5 in the second (5 to 10 s).
        assertEquals(Thumbnail(0.0, 5.0, 0, 0, 160, 90, Uri.parse(sprite), "../img/sprite.jpg#xywh=0,0,160,90"), player.getThumbnail(2.0))
        assertEquals(Thumbnail(5.0, 10.0, 160, 0, 160, 90, Uri.parse(sprite), "../img/sprite.jpg#xywh=160,0,160,90"), player.getThumbnail(7.5))
        // 11 s is past the last cue's end at 10 s, so there is no thumbnail.
        assertNull(player.getThumbnail(11.0))
    }

    private val warnings = mutableListOf<SourceEvent.Warning>()
    private val loader = DefaultThumbnailLoader(RuntimeEnvironment.getApplication().assets, ScopeProviderImpl())
    /**
     * Only emit records anything. Errors and code-only warnings are dropped, so the warning test
     * sees just what the parser passes to emit.
     */
    private val deficiencyService = object : DeficiencyService {
            override fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String) = Unit
            override fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String) = Unit
            override fun emit(warningEvent: SourceEvent.Warning) {
                warnings += warningEvent
            }
        }
    private val parser = WebVttThumbnailTrackParser(loader, deficiencyService)

    /**
     * Runs the suspending parse to completion on the test thread, for a path on the local server.
     */
    private fun parse(path: String) = runBlocking { parser.parse(PlaylistLoaderResult.WebVtt("$base$path")) }

    @Test
    fun `a cue without #xywh names the whole image at its absolute url, hours and minutes count`() {
        // 01:00.000 reads as 60 s. With no #xywh, the thumbnail starts at 0, 0 with width and
        // height -1, and keeps the absolute URL unchanged.
        val thumbnail = parse("/thumbs/whole.vtt").single().thumbnails.single()
        assertEquals(Thumbnail(60.0, 70.0, 0, 0, -1, -1, Uri.parse("http://cdn/one.jpg"), "http://cdn/one.jpg"), thumbnail)
    }

    @Test
    fun `a track that fails to load gives a thumbnail loading warning, one that is no WebVTT a parsing warning`() {
        // Both failures return an empty list, not an exception. The missing file fails to load and
        // the file without a WEBVTT header fails to parse; each adds one warning, in that order.
        assertEquals(emptyList<ParsedThumbnailTrack>(), parse("/thumbs/missing.vtt"))
        assertEquals(emptyList<ParsedThumbnailTrack>(), parse("/thumbs/notvtt.vtt"))
        assertEquals(listOf(SourceWarningCode.ThumbnailLoadingFailed, SourceWarningCode.ThumbnailParsingFailed), warnings.map { it.code })
    }

    @Test
    fun `a thumbnail track is read from an asset url and from a file url`() {
        // An android_asset URL is read from the app's assets and returns every byte of the bundled
        // PNG.
        val asset = runBlocking { loader.load("file:///android_asset/images/clock_font.png") }
        assertEquals(12142, (asset as ThumbnailLoaderResult.Success).data.size)
        val file = kotlin.io.path.createTempFile("track", ".vtt").toFile().apply { writeText("WEBVTT\n"); deleteOnExit() }
        // A file URL returns the file's bytes unchanged. The Success result is compared by value
        // with a fresh byte array.
        assertEquals(ThumbnailLoaderResult.Success("WEBVTT\n".toByteArray()), runBlocking { loader.load("file://${file.path}") })
    }

    /**
     * Builds thumbnails that differ only in time span and width, so the store test can tell which
     * track answered.
     */
    private fun thumbnail(start: Double, end: Double, width: Int = 1) = Thumbnail(start, end, 0, 0, width, 1, Uri.EMPTY, "")

    @Test
    fun `the store answers from the track closest to the resolution, the earlier thumbnail on a boundary, nothing while empty`() {
        val store = DefaultThumbnailTimelineStore()
        // With no tracks added, every lookup gives null.
        assertNull(store.getThumbnail(1.0, Resolution(320, 180)))
        val small = ParsedThumbnailTrack.AdaptiveThumbnailTrack(listOf(thumbnail(0.0, 10.0, 160), thumbnail(10.0, 20.0, 160)), Resolution(160, 90))
        val large = ParsedThumbnailTrack.AdaptiveThumbnailTrack(listOf(thumbnail(0.0, 10.0, 640)), Resolution(640, 360))
        store.addTracks(listOf(small, large))
        // 10 s is the shared boundary of the two small thumbnails, and the earlier one is
        // returned. A width of 320 is 160 from the small track and 320 from the large one, so the
        // small track answers.
        assertEquals(thumbnail(0.0, 10.0, 160), store.getThumbnail(10.0, Resolution(320, 180)))
        // 600 by 400 is closer to 640 by 360 than to 160 by 90, so the large track answers.
        assertEquals(thumbnail(0.0, 10.0, 640), store.getThumbnail(10.0, Resolution(600, 400)))
    }

    @Test
    fun `a segment's tiles run row by row over its duration`() {
        // A 10 s segment from 20 s in a 5 by 2 grid of 160 by 90 tiles: one second per tile.
        val tiles = ThumbnailTileData(Resolution(160, 90), columns = 5, rows = 2)
        val segment = ThumbnailSegmentData(startTime = 20.0, duration = 10.0, url = "http://cdn/tiles.jpg")
        val creator = ThumbnailCreator()
        // 23.4 s is 3.4 s into the segment, which is tile 3. That is column 3 of row 0, so x is 3
        // × 160 = 480, and the tile covers 23 to 24 s.
        assertEquals(
            Thumbnail(23.0, 24.0, 480, 0, 160, 90, Uri.parse(segment.url), segment.url),
            creator.createThumbnail(23.4, tiles, segment),
        )
        // 26.5 s is 6.5 s into the segment, which is tile 6. With 5 columns that is column 1 of
        // row 1, giving x 160 and y 90 for 26 to 27 s.
        assertEquals(
            Thumbnail(26.0, 27.0, 160, 90, 160, 90, Uri.parse(segment.url), segment.url),
            creator.createThumbnail(26.5, tiles, segment),
        )
    }

    @Test
    fun `an HLS image stream tag names its playlist, whose segments are cut into the tiles of their grid`() {
        val tag = "#EXT-X-IMAGE-STREAM-INF:BANDWIDTH=1000,RESOLUTION=160x90,CODECS=\"jpeg\",URI=\"images/tiles.m3u8\""
        // The tag's URI and RESOLUTION make the playlist. A tag without a URI fails to parse.
        val playlist = (HlsManifestParser().parseImageStreamPlaylist(tag) as PlaylistParseResult.Success).playlist
        assertEquals(Playlist("images/tiles.m3u8", Resolution(160, 90)), playlist)
        assertTrue(HlsManifestParser().parseImageStreamPlaylist("#EXT-X-IMAGE-STREAM-INF:RESOLUTION=160x90") is PlaylistParseResult.Failure)

        val parser = ImpThumbnailParser(loader, ThumbnailCreator(), deficiencyService)
        // The image playlist URI resolves against the main playlist URL, so it is fetched from
        // /hls/images/tiles.m3u8 on the server.
        val track = runBlocking { parser.parse(PlaylistLoaderResult.ImageMediaPlaylist("$base/hls/main.m3u8", listOf(playlist))) }.single()
        val second = "$base/hls/images/tiles/1.jpg"
        assertEquals(Resolution(160, 90), (track as ParsedThumbnailTrack.AdaptiveThumbnailTrack).resolution)
        // Two 4 s segments, each a 2 by 2 grid of 1 s tiles, give 4 thumbnails per segment and 8
        // in all.
        assertEquals(8, track.thumbnails.size)
        // The last thumbnail is tile 3 of the second segment, which starts at 4 s. That is column
        // 1 of row 1, at 160, 90, covering 7 to 8 s, with the tile URL resolved against the image
        // playlist.
        assertEquals(Thumbnail(7.0, 8.0, 160, 90, 160, 90, Uri.parse(second), second), track.thumbnails.last())
    }

    @Test
    fun `a DASH image adaptation set gives the tile of its segment for the time, nothing outside its period`() {
        // A 1600 by 900 image of 5 by 2 tiles per 10 s segment, in a 60 s period from 30 s.
        val image = Format().apply { containerMimeType = "image/jpeg"; width = 1600; height = 900 }
        val tiles = Descriptor("http://dashif.org/thumbnail_tile", "5x2", null)
        // The stub gives fixed 10 s segments numbered from 0 with a 5 by 2 tile descriptor, so
        // each segment holds 10 tiles of 1 s.
        val representation = object : Representation.MultiSegmentRepresentation(image, listOf(BaseUrl("http://cdn/dash/")), listOf(tiles)) {
            override fun getSegmentNum(timeUs: Long, periodDurationUs: Long) = timeUs / 10_000_000
            override fun getTimeUs(segmentNum: Long) = segmentNum * 10_000_000
            override fun getDurationUs(segmentNum: Long, periodDurationUs: Long) = 10_000_000L
            override fun getSegmentUrl(segmentNum: Long) = RangedUri("tile-$segmentNum.jpg")
        }
        val manifest = DashManifest().apply {
            durationMs = 90_000
            // The only period starts at 30 s, and with a 90 s manifest duration it runs for 60 s.
            periods += Period("0", 30_000, listOf(AdaptationSet(0, 4, listOf(representation))), emptyList())
        }
        val loader = DashThumbnailLoader(ThumbnailCreator())
        fun load(time: Double) = loader.loadThumbnail(time, Resolution(320, 450), manifest, 0) { it.first().url }

        val url = "http://cdn/dash/tile-1.jpg"
        // 47.5 s is 17.5 s into the period: segment 1, 7.5 s in, which is tile 7 at column 2 of
        // row 1. Dividing 1600 by 900 into 5 by 2 gives 320 by 450 tiles, so x is 640, y is 450,
        // and the tile covers 47 to 48 s.
        assertEquals(ThumbnailResult.Success(Thumbnail(47.0, 48.0, 640, 450, 320, 450, Uri.parse(url), url)), load(47.5))
        // 29 s is before the period starts at 30 s, so the loader returns a Failure.
        assertTrue(load(29.0) is ThumbnailResult.Failure)
    }
}
