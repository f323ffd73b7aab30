/*
 * Checks how the source registry merges the sources of its playlist config with sources added
 * later. It also checks how additions and removals are reported as player events and in the
 * store's source ids, and what removing a source does to its session and subscription. The
 * registry must be initialized with a session component before any source can be added.
 */
package com.bitmovin.player.core.source

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.session.PlaybackSessionComponent
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DefaultSourceRegistryTest {
    private val store = PlayerStore()
    /**
     * The emitter delivers on the main looper, so listeners only see events once that looper is
     * run.
     */
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val a = FakeSource("a")
    private val b = FakeSource("b")
    private val c = FakeSource("c")
    private val disposed = mutableListOf<String>()
    /**
     * Each source component's subscription records its source id when disposed, which shows which
     * sources were torn down.
     */
    private val session = object : PlaybackSessionComponent {
        override fun sourceComponentFactory() = PlaybackSessionComponent.SourceComponentFactory { id, _ ->
            PlaybackSessionComponent.SourceComponent { object : SourceSubscription { override fun dispose() { disposed.add(id) } } }
        }
    }

    @Test
    // Playlist sources are not reported to the store (the first-commit rule), so store indexes count later sources only.
    fun playlistSourcesComeFirstAndLaterOnesAreAddedAndRemovedInTheStoreInOrder() {
        val registry = DefaultSourceRegistry(emitter, store, PlaylistConfig(listOf(a)))
        val events = mutableListOf<String>()
        emitter.on(PlayerEvent.SourceAdded::class) { events.add("added ${(it.source as InternalSource).id}@${it.index}") }
        emitter.on(PlayerEvent.SourceRemoved::class) { events.add("removed ${(it.source as InternalSource).id}@${it.index}") }
        // Initializing reports the playlist source a as added at index 0, the first entry of the
        // event list.
        registry.initialize(session)

        // b at 0 and c at 1 are placed ahead of the playlist source a in the registry's list. The
        // store's ids hold only b and c.
        registry.addSource(b, 0)
        registry.addSource(c, 1)
        assertEquals(listOf(b, c, a), registry.sources)
        assertEquals(listOf("b", "c"), store.playbackState.sourceIds.value)

        // Looks up b's session before removal; the same lookup afterwards is expected to show it
        // Unloaded.
        store.get(PlaybackSession::class, "b")
        registry.removeSource(b)
        // Runs the queued main-looper tasks so the emitter delivers its events before they are
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(c, a), registry.sources)
        assertEquals(listOf("c"), store.playbackState.sourceIds.value)
        assertEquals(LoadingState.Unloaded, store.get(PlaybackSession::class, "b").loadingState.value)
        assertEquals(listOf("b"), disposed)
        // b is reported removed at index 0, its position at the time of removal.
        assertEquals(listOf("added a@0", "added b@0", "added c@1", "removed b@0"), events)
    }

    @Test(expected = IllegalStateException::class)
    fun addingBeforeInitializeThrows() {
        // Adding a source before initialize is expected to throw IllegalStateException.
        DefaultSourceRegistry(emitter, store, PlaylistConfig(emptyList())).addSource(a, 0)
    }
}
