/*
 * Tests DefaultMetadataService by sending playback events through a PlayerEventEmitter on the main
 * looper and recording the type of each PlayerEvent.Metadata that comes back. Two sources each
 * hold one cue at 5 seconds, and each cue is tagged with its source's id, so the recorded list
 * shows which source's track fired. The test listener is registered before the service is built,
 * and every emit idles the looper, so `reached` is current when each assertion runs.
 */
package com.bitmovin.player.core.metadata

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.media.MetadataSchedule
import com.bitmovin.player.core.source.FakeSource
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.source.RecordingEngine
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.util.secondsToTimestamp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MetadataServiceTest {
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val store = PlayerStore()
    private val reached = mutableListOf<String>()

    /** A source whose track holds one cue at [cueAt] seconds, of the type named by its id. */
    private fun source(id: String, cueAt: Double): InternalSource {
        val track = MetadataSchedule<MetadataHolder>()
        // The holder carries the source id as its type, so a reached cue is recorded as "a" or
        // "b". Its position is the same 5 seconds, converted to a timestamp.
        track.add(MetadataHolder(Metadata(emptyList(), cueAt), id), secondsToTimestamp(cueAt))
        // Everything except the metadata track is delegated to FakeSource.
        return object : InternalSource by FakeSource(id) {
            override val metadataTrack = track
        }
    }

    private val a = source("a", 5.0)
    private val b = source("b", 5.0)
    /**
     * "a" is the current source at the start. The second test switches `currentId` to "b".
     */
    private val provider = ListSourceProvider(listOf(a, b), "a")

    init {
        emitter.on(PlayerEvent.Metadata::class) { reached += it.type }
        // The instance is not kept. The tests observe it only through the Metadata events it emits
        // on `emitter`.
        DefaultMetadataService(ScopeProviderImpl(), store, emitter, provider, RecordingEngine().adapter)
    }

    private fun emit(event: PlayerEvent) {
        emitter.emit(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `a cue is reached once as playback passes it, not during a seek, and again after seeking back before it`() {
        emit(PlayerEvent.Playing(0.0))
        // 4.0 is still before the cue at 5.0, so nothing is reached yet.
        emit(PlayerEvent.TimeChanged(4.0))
        assertEquals(emptyList<String>(), reached)
        // Moving from 4 to 6 passes the cue once. The step from 6 to 7 passes no cue, so the list
        // stays at one "a".
        emit(PlayerEvent.TimeChanged(6.0))
        emit(PlayerEvent.TimeChanged(7.0))
        assertEquals(listOf("a"), reached)

        // During the seek the time lands exactly on 5.0, and that does not count as reaching the
        // cue. Before Seeked, the store's current time is set to 3, which is before the cue, so
        // the following step to 6 passes it again.
        emit(PlayerEvent.Seek())
        emit(PlayerEvent.TimeChanged(5.0))
        store.dispatch(StoreActions.CurrentTimeUpdate(3.0))
        emit(PlayerEvent.Seeked())
        assertEquals(listOf("a"), reached)
        emit(PlayerEvent.TimeChanged(6.0))
        assertEquals(listOf("a", "a"), reached)
    }

    @Test
    fun `after a playlist transition or the end the next Playing starts the cues of the active source`() {
        emit(PlayerEvent.Playing(0.0))
        // The current id changes before the transition event, so the Playing that follows picks up
        // b's track rather than a's.
        provider.currentId = "b"
        emit(PlayerEvent.PlaylistTransition(a, b))
        // Going from 4 to 6 crosses b's cue at 5. a's cue, also at 5, is not reported because a is
        // no longer active.
        emit(PlayerEvent.Playing(4.0))
        emit(PlayerEvent.TimeChanged(6.0))
        assertEquals(listOf("b"), reached)

        // After the end of playback, the next Playing at 0 restarts b's cues, and the move to 6
        // reaches the cue a second time.
        emit(PlayerEvent.PlaybackFinished())
        emit(PlayerEvent.Playing(0.0))
        emit(PlayerEvent.TimeChanged(6.0))
        assertEquals(listOf("b", "b"), reached)
    }
}
