/*
 * Checks that PlayerStore keeps its source list and active source in step with dispatched actions,
 * and that dispatched values reach collectors of its state flows.
 */
package com.bitmovin.player.core.store

import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.playback.SeekOrigin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class PlayerStoreTest {
    private val store = PlayerStore()
    private val state = store.playbackState

    @Test
    fun sourcesTakeTheirIndexAndTheFirstAddedStaysActiveUntilRemoved() {
        store.dispatch(StoreActions.SourceAddedAction("a", 0))
        // Both sources are inserted at index 0, so b ends up before a. Even so, a was added first
        // and stays active until it is removed. Removing the last source leaves no source id
        // active.
        store.dispatch(StoreActions.SourceAddedAction("b", 0))
        assertEquals(listOf("b", "a"), state.sourceIds.value)
        assertEquals("a", state.activeSourceId.value)

        store.dispatch(StoreActions.SourceRemovedAction("a"))
        assertEquals("b", state.activeSourceId.value)
        store.dispatch(StoreActions.SourceRemovedAction("b"))
        assertEquals("", state.activeSourceId.value)
    }

    @Test
    fun dispatchedValuesReachTheFlowsCollectors() = runBlocking {
        // The collector first receives the current value 0.0 and then waits for one more. yield
        // lets it subscribe before the update is dispatched; without that, 4.5 could be the only
        // value it sees.
        val times = launch { assertEquals(listOf(0.0, 4.5), state.currentTime.flow.take(2).toList()) }
        yield()
        store.dispatch(StoreActions.CurrentTimeUpdate(4.5))
        times.join()

        val seek = SeekEvent.TimeShift(1.0, 2.0, SeekOrigin.Public)
        store.dispatch(StoreActions.SeekAction(seek))
        // first returns the seek dispatched just before, so the seek state holds its latest value
        // for a collector that starts late.
        assertEquals(seek, state.seekState.flow.first())
    }
}
