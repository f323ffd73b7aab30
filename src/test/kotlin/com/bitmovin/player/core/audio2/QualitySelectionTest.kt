/*
 * Loads qualities.mpd through Player.create under Robolectric and checks audio and video quality
 * selection end to end. It checks what ExoPlayerAdapter plays, what the player reports, the
 * selection kept in PlaybackSession and the overrides on the track selector. Private members are
 * reached by reflection through field(), so the tests depend on the field names used below. Every
 * selection change is followed by idle(), so work posted to the main looper runs before the
 * assertions.
 */
package com.bitmovin.player.core.audio2

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.track.AbstractQualitySelector
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.wiring.PlayerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A DASH source with two audio and two video representations (and one filtered out), through Player.create and the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class QualitySelectionTest {
    private val player = Player.create(RuntimeEnvironment.getApplication())
    private val audioTracks = mutableListOf<String>()
    private val warnings = mutableListOf<String>()

    /**
     * getDeclaredField looks only at the receiver's own class, so a field declared in a superclass
     * is not found.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** What the engine plays. */
    private val engine get() = player.field("sessionInstance").field("exoPlayer") as ExoPlayerAdapter

    /** The period's audio selection in the store: the quality it prefers and whether that is the track's own. */
    private val preference get() = (player.field("trackHandler").field("store") as PlayerStore)
        .get(PlaybackSession::class, (player.source as InternalSource).id).selectedAudio.value.values.single()
        .let { it.preferredAudioQuality.id to it.isCombinedAudioQualitySelected }

    /**
     * Runs everything queued on the main looper, including work queued by the tasks it runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Listeners are added before load, so the audio tracks and warnings sent while loading are
     * recorded.
     */
    private fun load() {
        player.on(SourceEvent.AudioAdded::class.java, EventListener { audioTracks += it.audioTrack.id })
        player.on(SourceEvent.Warning::class.java, EventListener { warnings += it.message })
        player.load(SourceConfig(javaClass.getResource("/qualities.mpd")!!.toString(), SourceType.Dash))
        idle()
    }

    @Test
    fun anAudioQualityAskedForIsPlayedAndReportedAndAutoGoesBack() {
        val changes = mutableListOf<Pair<String?, String?>>()
        player.on(PlayerEvent.AudioPlaybackQualityChanged::class.java, EventListener {
            changes += it.oldAudioQuality?.id to it.newAudioQuality?.id
        })
        load()
        // Before any choice, a-low is what the player reports.
        assertEquals("a-low", player.playbackAudioData?.id)

        player.setAudioQuality("a-high")
        idle()
        assertEquals("a-high", engine.audioFormat?.id)
        assertEquals("a-high", player.playbackAudioData?.id)
        // The stored preference names a-high, and the second value is false, as it stays after
        // auto.
        assertEquals("a-high" to false, preference)

        player.setAudioQuality("auto")
        idle()
        assertEquals("a-low", engine.audioFormat?.id)
        assertEquals("auto" to false, preference)
        // Three changes: none to a-low at start, then the explicit choice, then auto going back to
        // a-low.
        assertEquals(listOf(null to "a-low", "a-low" to "a-high", "a-high" to "a-low"), changes)
    }

    @Test
    fun autoAfterAQualityChosenByTheManagerClearsItsOverrideOfTheGroup() {
        load()
        (player as PlayerImpl).eventEmitter.emit(PlayerEvent.PlaylistTransition(player.source!!, player.source!!))
        // The PlaylistTransition is emitted by hand so the audio quality manager takes its
        // qualities before setQualityById is called.
        idle()
        val manager = player.field("sessionInstance").field("session").field("audioQualityManager")
        // setQualityById is declared on AbstractQualitySelector and is not accessible here, so it
        // is called by reflection on the manager.
        val select = AbstractQualitySelector::class.java.getDeclaredMethod("setQualityById", String::class.java).apply { isAccessible = true }
        val selector = player.field("sessionInstance").field("trackSelector") as CodecPriorityTrackSelector
        select.invoke(manager, "a-high")
        // Choosing a-high leaves one override holding track index 1; auto must remove it, leaving
        // no overrides at all.
        assertEquals(listOf(listOf(1)), selector.parameters.overrides.values.map { it.trackIndices })
        select.invoke(manager, "auto")
        assertEquals(emptyMap<Any, Any>(), selector.parameters.overrides)
    }

    @Test
    fun aFilteredQualityIsReportedAndAnAudioTrackOrVideoQualityAskedForIsSelectedAgain() {
        load()
        // The audio quality manager takes the playing audio group's qualities on a playlist transition.
        (player as PlayerImpl).eventEmitter.emit(PlayerEvent.PlaylistTransition(player.source!!, player.source!!))
        idle()
        // single() also fails if more than one warning ends with "playback session".
        assertEquals(
            "The audio quality with ID a-avc, language en, codecs avc1.42c01e and bitrate 96000 was filtered out of the playback session",
            warnings.single { it.endsWith("playback session") },
        )
        assertEquals("v-low", engine.videoFormat?.id)

        player.setVideoQuality("v-high")
        idle()
        assertEquals("v-high", engine.videoFormat?.id)

        // The last track announced through AudioAdded; the engine must then play the format with
        // id "de".
        player.setAudio(audioTracks.last())
        idle()
        assertEquals("de", engine.audioFormat?.id)
    }
}
