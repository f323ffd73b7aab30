/*
 * Checks that the playback time translator feeds the store's current time from the local provider
 * while disconnected and from the remote one while connected, and that a one-off sync reads only
 * the provider for the current connection. Two counting providers stand in for the real ones, so
 * the read counts show which provider was polled. Time moves only when the test idles
 * Robolectric's main looper, and dispatched connection changes also take effect only then.
 */
package com.bitmovin.player.core.time

import android.os.Looper
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackTimeTranslatorTest {
    private val store = PlayerStore()
    private val local = Counter(1_000.0)
    private val remote = Counter(2_000.0)
    private val translator = DefaultPlaybackTimeTranslator(ScopeProviderImpl(), store, local, remote)

    private class Counter(private var time: Double) : PlaybackTimeProvider {
        var reads = 0
        // Returns the current value and then increments it, so after n reads the last value handed
        // out is start + n - 1; for example 1000.0, 1001.0 and 1002.0 leave 999.0 + 3 stored.
        override fun getCurrentTime(): Double = time.also { reads++; time++ }
    }

    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun connect(state: ConnectionState) {
        store.dispatch(StoreActions.ConnectionStateChanged(state))
        // Idling for zero time still runs the tasks already posted, so the connection change is
        // applied before the next step reads the counters.
        runFor(0)
    }

    @Test
    fun theStoreFollowsTheLocalTimeWhileDisconnectedAndTheRemoteOneWhileConnected() {
        runFor(100)
        assertEquals(0, remote.reads)
        assertEquals(999.0 + local.reads, store.playbackState.currentTime.value, 0.0)

        connect(ConnectionState.Connected)
        val localReads = local.reads
        runFor(100)
        assertEquals(localReads, local.reads)
        assertEquals(1_999.0 + remote.reads, store.playbackState.currentTime.value, 0.0)

        connect(ConnectionState.Disconnected)
        val remoteReads = remote.reads
        runFor(100)
        assertEquals(remoteReads, remote.reads)
        assertEquals(999.0 + local.reads, store.playbackState.currentTime.value, 0.0)
        translator.dispose()
    }

    @Test
    fun aSyncReadsTheProviderOfTheCurrentConnectionOnce() {
        // Disposing first stops the periodic polling, so the explicit sync makes the only read; a
        // stored 2_000.0 means it came from the first remote read.
        translator.dispose()
        connect(ConnectionState.Connected)
        translator.syncPlaybackTime()
        assertEquals(2_000.0, store.playbackState.currentTime.value, 0.0)
        assertEquals(0, local.reads)
    }
}
