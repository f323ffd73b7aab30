/*
 * Creates a DRM session through SessionFactory against a RecordingEngine and a SourceStore. It
 * feeds HLS timelines whose playlist segments carry DrmInitData and collects the payload text of
 * each DrmDataParsed event. The show helper replaces the engine's timeline and the store's window
 * information, then idles the main looper the emitter's handler runs on, so queued events are
 * delivered before the assertions. The test checks which Widevine payloads are reported, and in
 * what order, across two window updates.
 */
package com.bitmovin.player.core.drm2

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.common.DrmInitData
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.hls.HlsManifest
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.source.RecordingEngine
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.time.WindowInformation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultDrmServiceTest {
    private val store = SourceStore(PlayerStore(), "src")
    private val engine = RecordingEngine()
    private val emitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
    private val parsed = mutableListOf<String>()

    init {
        emitter.on(SourceEvent.DrmDataParsed::class) { parsed += String(it.drmData.data) }
    }

    /**
     * One SchemeData per pair, each with the mp2t MIME type and the string's bytes as its data.
     */
    private fun segment(vararg data: Pair<java.util.UUID, String>) = HlsMediaPlaylist.Segment(
        DrmInitData(*data.map { DrmInitData.SchemeData(it.first, "video/mp2t", it.second.toByteArray()) }.toTypedArray()),
    )

    /** The engine's timeline shows the source's window with a playlist of [segments]; the window changes. */
    private fun show(vararg segments: HlsMediaPlaylist.Segment, startMs: Long) {
        // A single window whose media item tag "src" matches the SourceStore's id and whose
        // manifest is an HLS playlist of the given segments; periods come back untouched.
        engine.timeline = object : Timeline() {
            override fun getWindowCount() = 1
            override fun getWindow(windowIndex: Int, window: Window) = window.apply {
                mediaItem = MediaItem.Builder().setUri("http://localhost/src").setTag("src").build()
                manifest = HlsManifest(HlsMediaPlaylist(emptyList(), segments.toList()))
            }
            override fun getPeriod(periodIndex: Int, period: Period) = period
            override fun getPeriodByUid(uid: Any, period: Period) = period
        }
        // A 60 s window starting at startMs; a different startMs between calls makes the second
        // call a new window.
        store.getState().windowInformation.set(object : WindowInformation {
            override fun windowStart() = startMs
            override fun windowEnd() = startMs + 60_000
            override fun duration() = 60_000L
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `each Widevine payload of the playlists is parsed once, other systems and clear segments not`() {
        // Created before the first show, so the session observes both updates.
        SessionFactory.newInstance("src", ScopeProviderImpl(), store, emitter, engine.adapter)
        val widevine = WidevineConfig.UUID

        // Widevine "a" appears twice, next to a ClearKey payload and a segment with no DRM data.
        // Only "a" is expected, and once.
        show(segment(widevine to "a", ClearKeyConfig.UUID to "ck"), HlsMediaPlaylist.Segment(null), segment(widevine to "a"), startMs = 0)
        // A refreshed live playlist: the first payload again, then a new one.
        show(segment(widevine to "a"), segment(widevine to "b"), startMs = 10_000)

        // "b" comes only from the second update; the repeated "a" is not reported again.
        assertEquals(listOf("a", "b"), parsed)
    }
}
