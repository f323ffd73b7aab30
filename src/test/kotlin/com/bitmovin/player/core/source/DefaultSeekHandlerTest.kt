/*
 * Drives a seek handler for a live source against a real store and a stubbed time service, and
 * checks the time-shift event the handler writes to the store's seek state. Seek targets are
 * passed in milliseconds, while the event carries the current position and the target in seconds.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.core.media.ReferenceClock
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.playback.SeekOrigin
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.LiveEdgeState
import com.bitmovin.player.core.time.TimeService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DefaultSeekHandlerTest {
    private val store = PlayerStore()
    /**
     * Only getCurrentTime and getMaxTimeShift are answered: 3 s on the same clock as the live edge
     * state, and -60 s. Any other call gets null, which throws for a method with a primitive
     * return type.
     */
    private val timeService = Proxy.newProxyInstance(TimeService::class.java.classLoader, arrayOf(TimeService::class.java)) { _, m, _ ->
        when (m.name) {
            "getCurrentTime" -> 3_000L
            "getMaxTimeShift" -> -60.0
            else -> null
        }
    } as TimeService
    private val handler = DefaultSeekHandler(store, ListSourceProvider(listOf(FakeSource("live")), "live"), timeService)

    // Window 40 s..100 s wall clock, live edge at 60 s of playback at t=1 s; at t=3 s the edge is at 62 s.
    private fun goLive() {
        store.dispatch(StoreActions.SourceAddedAction("live", 0))
        // This 10.0 is the first field of every expected TimeShift event.
        store.dispatch(StoreActions.CurrentTimeUpdate(10.0))
        // The edge state is written straight into the session's state rather than dispatched as an
        // action.
        store.get(PlaybackSession::class, "live").liveEdgeState
            .set(LiveEdgeState(40_000, 100_000, 60_000, ReferenceClock.Monotonic, 1_000))
    }

    @Test
    fun aSeekOnALiveSourceIsATimeShiftFromTheLiveEdgeLimitedByTheMaxTimeShift() {
        goLive()
        // -20 s from the edge at 62 s gives a target of 42 s, with the Public origin.
        handler.seek(-20_000.0, isPublic = true)
        assertEquals(SeekEvent.TimeShift(10.0, 42.0, SeekOrigin.Public), store.playbackState.seekState.value)

        // -90 s would pass the window limit, so the target stops at the max time shift: 62 - 60 =
        // 2 s. isPublic false gives the Internal origin.
        handler.seek(-90_000.0, isPublic = false)
        assertEquals(SeekEvent.TimeShift(10.0, 2.0, SeekOrigin.Internal), store.playbackState.seekState.value)

        // A non-negative value is expected to land at 50 s itself, not 50 s past the edge.
        handler.seek(50_000.0, isPublic = true)
        assertEquals(SeekEvent.TimeShift(10.0, 50.0, SeekOrigin.Public), store.playbackState.seekState.value)
    }

    @Test
    fun withoutALiveEdgeNothingIsDispatched() {
        // The live edge state is never set here, so the seek must leave the seek state Idle.
        store.dispatch(StoreActions.SourceAddedAction("live", 0))
        handler.seek(-20_000.0, isPublic = true)
        assertEquals(SeekEvent.Idle, store.playbackState.seekState.value)
    }
}
