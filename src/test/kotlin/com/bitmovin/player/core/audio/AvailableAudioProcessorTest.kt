/*
 * Checks that AvailableAudioProcessor turns changes to a playback session's available audio
 * qualities into added and removed source events for tracks and qualities. The session is filled
 * before the processor is built. The looper is then idled so the first pass runs, and that pass's
 * events are cleared, so only the later change is checked.
 */
package com.bitmovin.player.core.audio

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.media.AudioTrackSelection
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvailableAudioProcessorTest {
    @Test
    fun theCurrentPeriodsTracksAndTheSelectedTracksQualitiesAreDiffed() {
        val store = PlayerStore()
        val session = store.get(PlaybackSession::class, "a")
        val emitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
        val events = mutableListOf<String>()
        emitter.on(SourceEvent.AudioTrackAdded::class) { events += "track+ ${it.audioTrack.id}" }
        emitter.on(SourceEvent.AudioTrackRemoved::class) { events += "track- ${it.audioTrack.id}" }
        emitter.on(SourceEvent.AudioQualityAdded::class) { events += "quality+ ${it.audioQuality.id}" }
        emitter.on(SourceEvent.AudioQualityRemoved::class) { events += "quality- ${it.audioQuality.id}" }
        // Period "p" of source "s"; trackGroupPeriodId below names the same source "s".
        val period = CombinedPeriodId.create("p", "s")
        val de = AudioTrack(null, "de", "de", true, "de")
        val en = AudioTrack(null, "en", "en", false, "en")
        fun quality(id: String) = AudioQuality(id, id, 1, null)
        session.trackGroupPeriodId.set(MediaSourceId.Source("s"))
        session.availableAudioQualities.set(mapOf(period to mapOf(de to listOf(quality("1"), quality("2")))))
        session.selectedAudio.set(mapOf(period to AudioTrackSelection(de)))
        // The processor starts reading the store on construction; its events reach the listeners
        // only when the main looper is idled.
        AvailableAudioProcessor(ScopeProviderImpl(), SourceStore(store, "a"), emitter)
        shadowOf(Looper.getMainLooper()).idle()
        events.clear()

        // Tracks go from {de} to {en, de}, so only en is added. Qualities are diffed only for the
        // selected track de, from [1, 2] to [2, 4], giving quality- 1 and quality+ 4. en's quality
        // 3 raises no event.
        session.availableAudioQualities.set(mapOf(period to mapOf(en to listOf(quality("3")), de to listOf(quality("2"), quality("4")))))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("track+ en", "quality- 1", "quality+ 4"), events)
    }
}
