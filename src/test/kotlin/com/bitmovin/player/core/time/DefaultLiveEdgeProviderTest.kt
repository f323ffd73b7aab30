/*
 * Checks how DefaultLiveEdgeProvider derives the live edge, the position relative to that edge and
 * the largest time shift. It works from the session's LiveEdgeState and a clock the test controls.
 * Each state is set on the live session, and the main looper is idled so the provider receives it.
 * The field now is what the fake clock returns for both monotonic and wall time, so the test moves
 * time by assigning it.
 */
package com.bitmovin.player.core.time

import android.os.Looper
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.media.ReferenceClock
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultLiveEdgeProviderTest {
    /**
     * The source live must exist before its PlaybackSession can be fetched from the store.
     */
    private val store = PlayerStore().apply { dispatch(StoreActions.SourceAddedAction("live", 0)) }
    private val engine = FakeEngine()
    private var now = 1_000L
    private val clock = object : ClockProvider {
        override fun getCurrentTime() = now
        override fun getWallClockTime() = now
    }

    private fun provider(config: PlayerConfig = PlayerConfig()) =
        DefaultLiveEdgeProvider(store, engine.adapter, clock, ScopeProviderImpl(), config)

    /**
     * Builds a state whose window depth matches windowMs, stamped at the given clock time and
     * shifted by shift.
     */
    private fun setLiveWindow(windowMs: Long, timestamp: Long, shift: Long = 0) {
        store.get(PlaybackSession::class, "live").liveEdgeState
            .set(LiveEdgeState(0, windowMs, windowMs, ReferenceClock.Monotonic, timestamp, shift))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theLiveEdgeAdvancesWithTheClockFromTheSessionsFirstLiveState() {
        val provider = provider()
        setLiveWindow(60_000, timestamp = 1_000)
        now = 4_000
        // A later state only moves the window start; the edge is still extrapolated from the first.
        setLiveWindow(60_000, timestamp = 3_000, shift = 2_000)
        engine.positionMs = 55_000

        assertEquals(61.0, provider.liveEdgeTime, 1e-9)
        // Relative position is the engine position minus the edge: 55 s − 61 s = −6 s.
        assertEquals(-6.0, provider.relativePosition, 1e-9)
    }

    @Test
    fun maxTimeShiftIsTheWindowOnceItReachesTheMinimumDepthAndTimeShiftIsOn() {
        val provider = provider()
        setLiveWindow(60_000, timestamp = 1_000)
        // A 60 s window is deep enough for time shift, so maxTimeShift is minus the window.
        assertEquals(-60.0, provider.maxTimeShift, 1e-9)

        setLiveWindow(30_000, timestamp = 1_000)
        // A 30 s window is below the minimum depth, so no time shift is offered.
        assertEquals(0.0, provider.maxTimeShift, 1e-9)

        val noTimeShift = provider(PlayerConfig(playbackConfig = PlaybackConfig(isTimeShiftEnabled = false)))
        setLiveWindow(60_000, timestamp = 1_000)
        // With time shift turned off in the config, even a 60 s window gives 0.
        assertEquals(0.0, noTimeShift.maxTimeShift, 1e-9)
    }

    @Test
    fun withoutALiveStateEverythingIsZero() {
        val provider = provider()
        engine.positionMs = 5_000
        // With no LiveEdgeState set, all three values read 0 whatever the engine position is.
        assertEquals(0.0, provider.liveEdgeTime, 0.0)
        assertEquals(0.0, provider.relativePosition, 0.0)
        assertEquals(0.0, provider.maxTimeShift, 0.0)
    }
}
