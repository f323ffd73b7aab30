/*
 * Drives DefaultTimeService with fakes for the engine, live edge, playback controls, configuration
 * and buffer guard. It checks the service's time shift and duration values, its low latency API,
 * and the catch-up it runs while playing. Tests set the edge values directly and then advance the
 * Robolectric main looper with idleFor, so the service's periodic work runs as simulated time
 * passes. The playback stub records every rate and time shift it is asked for, and that record is
 * how the catch-up decisions are observed. Every service is built through service(), which
 * attaches the stub and keeps the service so @After can dispose it.
 */
package com.bitmovin.player.core.time

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.common.C
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.live.LowLatencyConfig
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.core.lowlatency.TimeServiceLowLatencyApiFactory
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.buffer.BufferGuard
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.PlaybackControls
import com.bitmovin.player.core.source.FixedConfigService
import com.bitmovin.player.api.SeekMode
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.store.PlayerStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DefaultTimeServiceTest {
    private val engine = FakeEngine()
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val edge = object : LiveEdgeProvider {
        override var liveEdgeTime = 0.0
        override var relativePosition = 0.0
        override var maxTimeShift = 0.0
        override fun dispose() {}
    }
    /**
     * The stub is live at speed 1.0 until a test changes it. Only setPlaybackRate and timeShift
     * record calls; every other member does nothing.
     */
    private val playback = object : PlaybackControls {
        override var isLive = true
        override var playbackSpeed = 1.0f
        val rates = mutableListOf<Float>()
        val timeShifts = mutableListOf<Double>()
        override fun setPlaybackRate(speed: Float) { rates.add(speed) }
        override fun timeShift(time: Double) { timeShifts.add(time) }
        override fun getDroppedFrames() = 0
        override fun setSeekMode(mode: SeekMode?) {}
        override fun replay() {}
        override fun play() {}
        override fun pause() {}
        override fun seekToSource(source: Source, time: Double) {}
        override fun seek(time: Double) {}
        override fun seekInCurrentSource(time: Double, accurate: Boolean) {}
        override fun timeShiftTo(targetTime: Double, completeBufferInAdvance: Boolean) {}
        override fun dispose() {}
    }
    private var service: DefaultTimeService? = null

    private fun service(lowLatency: LowLatencyConfig? = null): DefaultTimeService {
        val config = object : ConfigService by FixedConfigService(PlayerConfig(liveConfig = LiveConfig(lowLatencyConfig = lowLatency))) {
            // The DVR window margin is fixed at 0.5 s, and every other setting comes from the
            // given PlayerConfig.
            override val dvrWindowMargin = 0.5
        }
        // The buffer guard always reports enough buffer, so that check never holds back the
        // behaviour under test.
        val buffer = object : BufferGuard { override fun hasEnoughBuffer() = true }
        return DefaultTimeService(
            ScopeProviderImpl(), PlayerStore(), emitter, config, buffer, engine.adapter, LooperClock(), edge,
        ).also { it.attachPlaybackService(playback); service = it }
    }

    /**
     * Emitting Play starts the service's playback work, and idleFor then advances simulated time
     * on the main looper by the given amount.
     */
    private fun play(forMs: Long) {
        emitter.emit(PlayerEvent.Play(0.0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(forMs))
    }

    @After
    fun dispose() {
        service?.dispose()
    }

    @Test
    fun aSynchronizationConfigSetThroughTheLowLatencyApiMakesAConfigWithTheDefaultTarget() {
        val api = TimeServiceLowLatencyApiFactory.newInstance(service())
        assertEquals(null, api.catchupConfig)
        // With no catch-up config, the target latency reads −1.
        assertEquals(-1.0, api.targetLatency, 0.0)
        val catchup = LowLatencySynchronizationConfig(0.1, 3.0, 1.1f)
        api.catchupConfig = catchup
        assertEquals(catchup, api.catchupConfig)
        // Setting only a catch-up config gives a target latency of 5 s.
        assertEquals(5.0, api.targetLatency, 0.0)
    }

    @Test
    fun timeShiftIsTheOffsetFromTheLiveEdgeClampedToTheWindow() {
        val service = service()
        edge.maxTimeShift = -60.0
        edge.relativePosition = -20.0
        // Inside the window the time shift equals the relative position. −90 is clamped to the −60
        // window, and 1.5, past the edge, is clamped to 0.
        assertEquals(-20.0, service.timeShift, 0.0)
        edge.relativePosition = -90.0
        assertEquals(-60.0, service.timeShift, 0.0)
        edge.relativePosition = 1.5
        assertEquals(0.0, service.timeShift, 0.0)
        assertEquals(-60.0, service.maxTimeShift, 0.0)
    }

    @Test
    fun durationIsInfiniteForLiveTheEnginesDurationForVodAndMinusOneWhileUnknown() {
        val service = service()
        // isLive is true on the stub, so the duration is infinite whatever the engine reports.
        assertEquals(Double.POSITIVE_INFINITY, service.duration, 0.0)
        playback.isLive = false
        engine.durationMs = 90_500
        // For VOD, 90 500 ms becomes 90.5 s, and an unset engine duration gives −1.
        assertEquals(90.5, service.duration, 0.0)
        engine.durationMs = C.TIME_UNSET
        assertEquals(-1.0, service.duration, 0.0)
    }

    @Test
    fun playingBehindTheTargetLatencyCatchesUpByRateAndFarBehindBySeek() {
        engine.timeline = OneWindowTimeline(60_000)
        engine.positionMs = 50_000
        edge.maxTimeShift = -60.0
        val service = service(LowLatencyConfig(targetLatency = 3.0))
        edge.relativePosition = -3.5
        play(100)
        // Playing 0.5 s behind the 3 s target, catch-up asks for a rate of 1.2.
        assertEquals(1.2f, playback.rates.last())

        edge.relativePosition = -3.0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Once playback is at the target, the next rate requested is 0.0.
        assertEquals(0.0f, playback.rates.last())

        edge.relativePosition = -10.0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // At 7 s behind, catch-up seeks instead of changing the rate, and every such seek asks for
        // a time shift to −3, the target latency.
        assertEquals(listOf(-3.0), playback.timeShifts.distinct())
        edge.relativePosition = -2.0
        // Latency is the distance behind the edge, here 2 s.
        assertEquals(2.0, service.latency, 0.0)
    }

    @Test
    fun timePlayedAtAnotherSpeedShiftsTheTargetLatency() {
        engine.timeline = OneWindowTimeline(60_000)
        engine.positionMs = 50_000
        edge.maxTimeShift = -60.0
        service(LowLatencyConfig(targetLatency = 3.0))
        // 70 ms behind the target: within the rate threshold of 75 ms.
        edge.relativePosition = -3.07
        play(100)
        // While the gap stays inside the threshold, the only rate ever requested is 0.0.
        assertEquals(listOf(0.0f), playback.rates.distinct())

        // At 1.2 every 25 ms lowers the target by 5 ms, so the gap soon passes the threshold.
        playback.playbackSpeed = 1.2f
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1.2f, playback.rates.last())
    }

    @Test
    fun playbackBeforeTheDvrWindowIsReportedAsExceeded() {
        // The service reads the timeline, the position and the time shift limit each time it
        // checks while playing, so they are set before play.
        engine.timeline = OneWindowTimeline(60_000)
        edge.maxTimeShift = -30.0
        service()
        val exceeded = mutableListOf<PlayerEvent.DvrWindowExceeded>()
        // The listener is added after the service is built, so it only receives events emitted
        // while the tests below are playing.
        emitter.on(PlayerEvent.DvrWindowExceeded::class) { exceeded.add(it) }
        engine.positionMs = 40_000
        play(30)
        // At 40 s with maxTimeShift −30, no DvrWindowExceeded event is emitted.
        assertTrue(exceeded.isEmpty())

        engine.positionMs = 20_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        // After the position moves to 20 s during playback, the next check emits
        // DvrWindowExceeded.
        assertTrue(exceeded.isNotEmpty())
    }
}
