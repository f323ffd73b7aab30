/*
 * Tests two processors that react to subtitle changes in the store for source a.
 * AvailableSubtitleTrackProcessor turns a new track list into removed, added and changed events.
 * ForcedSubtitleTrackProcessor chooses the local subtitle track from the forced tracks of the
 * selected audio language. Both deliver their work on the main looper, so each test idles the
 * Robolectric looper after dispatching and only then checks the result. The store, source store
 * and session are shared fields, so the processors see changes only through store actions and
 * session values.
 */
package com.bitmovin.player.core.subtitle2

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.media.AudioTrackSelection
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubtitleTrackProcessorsTest {
    private val store = PlayerStore()
    private val sourceStore = SourceStore(store, "a")
    private val session = store.get(PlaybackSession::class, "a")
    private val scopeProvider = ScopeProviderImpl()

    private fun track(id: String, forced: Boolean = false) = SubtitleTrack("http://localhost/$id.vtt", id, id, id, forced)

    /**
     * Runs every task queued on the main looper, where the processors and the emitter do their
     * work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aChangedListReportsTheRemovedAndAddedTracksButNoForcedOne() {
        val emitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
        val events = mutableListOf<String>()
        emitter.on(SourceEvent.SubtitleTrackAdded::class) { events += "added ${it.subtitleTrack.id}" }
        emitter.on(SourceEvent.SubtitleTrackRemoved::class) { events += "removed ${it.subtitleTrack.id}" }
        emitter.on(SourceEvent.SubtitleTracksChanged::class) { events += "changed ${it.newSubtitleTracks.map { t -> t.id }}" }
        AvailableSubtitleTrackProcessor(scopeProvider, sourceStore, emitter)
        store.dispatch(SourceStoreActions.SubtitleTracksChangedAction("a", listOf(track("a"), track("b"))))
        idle()
        // Events from the first list are dropped, so only the difference from that list to the
        // second one is checked.
        events.clear()

        // Going from [a, b] to [b, c, f], a is removed, c is added and b is unchanged. The forced
        // track f gets no added event and is left out of the changed list.
        store.dispatch(SourceStoreActions.SubtitleTracksChangedAction("a", listOf(track("b"), track("c"), track("f", forced = true))))
        idle()
        assertEquals(listOf("removed a", "added c", "changed [b, c]"), events)
    }

    @Test
    fun theForcedTrackOfTheAudioLanguageIsSelectedUnlessAnotherLanguageIs() {
        val period = CombinedPeriodId.create("p", "s")
        val vi = AudioTrack(null, "vi", "audio-vi", true, "vi")
        // The track group period and the audio qualities of the period are set first, so the
        // processor can find audio track vi when it is selected under that period.
        session.trackGroupPeriodId.set(MediaSourceId.Source("s"))
        session.availableAudioQualities.set(mapOf(period to mapOf(vi to listOf(AudioQuality("q", "q", 1, null)))))
        store.dispatch(
            SourceStoreActions.SubtitleTracksChangedAction("a", listOf(track("en"), track("vi"), track("vi-forced", forced = true).copy(language = "vi"))),
        )
        ForcedSubtitleTrackProcessor("a", sourceStore, scopeProvider)
        // An explicit selection of en is made before the audio switches to vi, and it keeps en as
        // the local track.
        store.dispatch(SourceStoreActions.ForcedSubtitleSelectedAction("a", track("en")))
        session.selectedAudio.set(mapOf(period to AudioTrackSelection(vi)))
        idle()
        assertEquals("en", session.localSubtitleTrack.value?.id)

        // Clearing the selection lets the forced track whose language matches the audio,
        // vi-forced, be chosen.
        store.dispatch(SourceStoreActions.ForcedSubtitleSelectedAction("a", null))
        idle()
        assertEquals("vi-forced", session.localSubtitleTrack.value?.id)
    }
}
