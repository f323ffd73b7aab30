/*
 * Exercises the playback controller against a recording engine, recording seek and time-shift
 * services, and a two-source provider whose current source is a. Commands either set engine state
 * directly or are turned into seek and time-shift calls that the recording services capture. State
 * such as Finished or Paused is fed through the store and changes what later calls do. DVR-window
 * events go through the main-looper emitter, so the looper must run before their effect shows.
 */
package com.bitmovin.player.core.source

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.exoplayer.SeekParameters
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.SeekMode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.playlist.ReplayMode
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val engine = RecordingEngine()
    private val store = PlayerStore()
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val sources = ListSourceProvider(listOf(FakeSource("a"), FakeSource("b")), currentId = "a")
    private val timeShifts = RecordingTimeShiftService()
    private val seeks = RecordingSeekService()
    private var controller: PlaybackController? = null

    /**
     * Builds a controller with the given config and remembers it for disposal.
     */
    private fun controller(config: PlayerConfig = PlayerConfig()) = PlaybackController(
        ScopeProviderImpl(), store, emitter, FixedConfigService(config), engine.adapter, sources, timeShifts, seeks,
    ).also { controller = it }

    /**
     * Emits the event and runs the main looper so the controller receives it before the checks.
     */
    private fun dvrWindowExceeded() {
        emitter.emit(PlayerEvent.DvrWindowExceeded())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun dispose() {
        controller?.dispose()
    }

    @Test
    fun playAndPauseSetPlayWhenReady() {
        val controller = controller()
        controller.play()
        assertEquals(true, engine.playWhenReady)
        controller.pause()
        assertEquals(false, engine.playWhenReady)
    }

    @Test
    fun seekGoesToTheCurrentSourceInexactOnlyWhenFinished() {
        val controller = controller()
        // Before Finished, the seek on current source a has gapPredictorEnabled true. After
        // Finished, both the plain seek and the seek to source b pass false.
        controller.seek(12.0)
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Finished))
        controller.seek(3.0)
        controller.seekToSource(sources.getSource("b"), 5.0)

        assertEquals(listOf(Triple("a", 12.0, true), Triple("a", 3.0, false), Triple("b", 5.0, false)), seeks.seeks)
    }

    @Test
    fun replayStartsTheLastSourceAndResetsThePlaybackState() {
        // Finished is in the store before the controller exists.
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Finished))
        // With LastSource, replay seeks to b, the provider's last source, at 0 and sets the state
        // back to Initial.
        controller(PlayerConfig(replayMode = ReplayMode.LastSource)).replay()

        assertEquals(listOf(Triple("b", 0.0, false)), seeks.seeks)
        assertEquals(PlaybackState.Initial, store.playbackState.state.value)
    }

    @Test
    fun aRateOverridesTheSpeedUntilItIsSetBackToZero() {
        val controller = controller()
        // The rate of 2 wins over the speed of 1.5 while it is set. A speed of -1 leaves 1.5 in
        // place, and a rate of 0 hands control back to that speed.
        controller.setPlaybackRate(2f)
        controller.playbackSpeed = 1.5f
        assertEquals(2f, engine.playbackParameters.speed)
        controller.playbackSpeed = -1f
        controller.setPlaybackRate(0f)
        assertEquals(1.5f, engine.playbackParameters.speed)
    }

    @Test
    fun noSeekModeMeansExactSeeking() {
        val controller = controller()
        // These are identity checks against the engine's seek parameter constants; null gives
        // EXACT.
        controller.setSeekMode(SeekMode.PreviousSync)
        assertSame(SeekParameters.PREVIOUS_SYNC, engine.seekParameters)
        controller.setSeekMode(null)
        assertSame(SeekParameters.EXACT, engine.seekParameters)
    }

    @Test
    fun leavingTheDvrWindowJumpsLiveAtOnceWhilePlaying() {
        controller()
        // While Playing, the DVR-window event leads at once to a time shift to 0.
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Playing))
        dvrWindowExceeded()

        assertEquals(listOf(0.0), timeShifts.timeShifts)
    }

    @Test
    fun leavingTheDvrWindowWhilePausedJumpsLiveOnTheNextPlay() {
        val controller = controller()
        // While Paused, the shift is held back and done on the first play; the second play adds no
        // further shift.
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Paused))
        dvrWindowExceeded()
        assertEquals(emptyList<Double>(), timeShifts.timeShifts)

        controller.play()
        controller.play()
        assertEquals(listOf(0.0), timeShifts.timeShifts)
    }
}
