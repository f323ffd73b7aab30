/*
 * Tests the SCTE and DASH event-stream translators. Each translator gets a SourceStore, a
 * SourceEventEmitter, a RecordingEngine adapter and a schedule writer that records (start,
 * duration) pairs. `show` swaps in a one-window engine timeline that carries a manifest, sets the
 * store's window information, and idles the looper so the translator can react. Each test calls
 * `show` twice with a refreshed manifest, which checks that entries already seen give neither a
 * second MetadataParsed event nor a second schedule entry. Parsed start times are in seconds and
 * schedule positions are in microseconds.
 */
package com.bitmovin.player.core.metadata

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.EventStream
import com.bitmovin.media3.exoplayer.dash.manifest.Period
import com.bitmovin.media3.exoplayer.hls.HlsManifest
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import com.bitmovin.media3.exoplayer.hls.playlist.ScteTag
import com.bitmovin.media3.extractor.metadata.emsg.EventMessage as EngineEventMessage
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.media.ReferenceClock
import com.bitmovin.player.core.media.MetadataScheduleWriter
import com.bitmovin.player.core.source.RecordingEngine
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.time.LiveEdgeState
import com.bitmovin.player.core.time.WindowInformation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MetadataTranslatorTest {
    private val store = SourceStore(PlayerStore(), "src")
    private val engine = RecordingEngine()
    private val emitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
    private val parsed = mutableListOf<SourceEvent.MetadataParsed>()
    private val schedule = mutableListOf<Pair<Long, Long>>()
    /**
     * Only start and duration are kept. The holder itself is ignored, and `clear` empties the
     * recorded list.
     */
    private val scheduleWriter = object : MetadataScheduleWriter<MetadataHolder> {
        override fun add(trackItem: MetadataHolder, start: Long, duration: Long) {
            schedule += start to duration
        }

        override fun clear() = schedule.clear()
    }

    init {
        emitter.on(SourceEvent.MetadataParsed::class) { parsed += it }
    }

    /** An on-demand window starting at [startMs]. */
    private fun window(startMs: Long) = object : WindowInformation {
        override fun windowStart() = startMs
        override fun windowEnd() = startMs + 60_000
        override fun duration() = 60_000L
    }

    /** The engine's timeline shows the source's window with [manifest]; the store its [info]. */
    private fun show(manifest: Any, info: WindowInformation) {
        engine.timeline = object : Timeline() {
            override fun getWindowCount() = 1
            override fun getWindow(windowIndex: Int, window: Window) = window.apply {
                // The tag "src" matches the id that the store and both translators are built with.
                mediaItem = MediaItem.Builder().setUri("http://localhost/src").setTag("src").build()
                this.manifest = manifest
            }
            // Period lookups hand back the caller's object unchanged, so no period fields are
            // filled in.
            override fun getPeriod(periodIndex: Int, period: Period) = period
            override fun getPeriodByUid(uid: Any, period: Period) = period
        }
        store.getState().windowInformation.set(info)
        // Runs whatever the translator posted in reaction to the new timeline and window.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The single period "p" starts at 2,000 ms. Each event's first value is its presentation time
     * in µs within the period's event stream, with timescale 1000.
     */
    private fun dash(availabilityStartMs: Long, vararg events: Pair<Long, EngineEventMessage>) = DashManifest(
        availabilityStartMs,
        listOf(Period("p", 2_000, emptyList(), listOf(EventStream("urn:x", "1", 1000, events.map { it.first }.toLongArray(), events.map { it.second }.toTypedArray())))),
    )

    /**
     * The payload is the id as one byte, so two messages differ by id. `durationMs` may be
     * C.TIME_UNSET.
     */
    private fun message(id: Long, durationMs: Long) = EngineEventMessage("urn:x", "1", durationMs, id, byteArrayOf(id.toByte()))

    @Test
    fun `SCTE tags from the window start on are parsed once each and all scheduled`() {
        DefaultScteMetadataTranslator("src", ScopeProviderImpl(), store, emitter, engine.adapter, scheduleWriter)
        // The tag times are in µs. 5,000,000 µs is 5 s, which is before the 10 s window start, so
        // this tag is skipped. 12,000,000 µs is 12 s, which is inside the window.
        val before = ScteTag("ID=1,TYPE=A", 5_000_000)
        val first = ScteTag("ID=2,TYPE=A", 12_000_000)

        // The first pass parses only the tag at 12 s. The refreshed pass adds only the new tag at
        // 20 s.
        show(HlsManifest(HlsMediaPlaylist(listOf(before, first))), window(10_000))
        // A refreshed playlist: the same tags again and a new one.
        show(HlsManifest(HlsMediaPlaylist(listOf(before, first, ScteTag("ID=3,TYPE=A", 20_000_000)))), window(10_000))

        assertEquals(listOf(12.0, 20.0), parsed.map { it.metadata.startTime })
        assertEquals(listOf("SCTE", "SCTE"), parsed.map { it.type })
        // SCTE tags are scheduled at their µs position with a duration of 0.
        assertEquals(listOf(12_000_000L to 0L, 20_000_000L to 0L), schedule)
    }

    @Test
    fun `DASH events are parsed once at their period time in seconds and scheduled in µs with their duration`() {
        DashEventStreamMetadataTranslator(ScopeProviderImpl(), "src", store, emitter, engine.adapter, scheduleWriter)

        // The event at 3,000,000 µs (3 s) falls in a period starting at 2 s, so it is parsed at
        // 5.0. The refresh adds the event at 8 s, which is parsed at 10.0.
        show(dash(C.TIME_UNSET, 3_000_000L to message(1, 4_000)), window(0))
        show(dash(C.TIME_UNSET, 3_000_000L to message(1, 4_000), 8_000_000L to message(2, C.TIME_UNSET)), window(0))

        assertEquals(listOf(5.0, 10.0), parsed.map { it.metadata.startTime })
        assertEquals(listOf("EMSG", "EMSG"), parsed.map { it.type })
        // The duration of 4,000 ms becomes 4,000,000 µs. An unset duration is scheduled as 0.
        assertEquals(listOf(5_000_000L to 4_000_000L, 10_000_000L to 0L), schedule)
    }

    @Test
    fun `a live window's DASH events count from the availability start`() {
        DashEventStreamMetadataTranslator(ScopeProviderImpl(), "src", store, emitter, engine.adapter, scheduleWriter)

        // Giving a LiveEdgeState as window information makes the window live. The availability
        // start of 1,000,000 ms (1,000 s) is added to the 5 s period time, giving 1005.0.
        show(dash(1_000_000, 3_000_000L to message(1, 4_000)), LiveEdgeState(0, 60_000, 60_000, ReferenceClock.WallClock, 0))

        assertEquals(listOf(1005.0), parsed.map { it.metadata.startTime })
    }
}
