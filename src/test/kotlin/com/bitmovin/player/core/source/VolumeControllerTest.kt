/*
 * Checks that the volume controller turns the store's volume state into engine volume and mute
 * events. The controller is built with the test and listens from then on. Each state change is
 * followed by running the main looper, so the controller's work is done before the checks.
 */
package com.bitmovin.player.core.source

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.store.Volume
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VolumeControllerTest {
    private val engine = RecordingEngine()
    private val store = Store()
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val events = mutableListOf<String>()
    /**
     * The level is a percentage, so the engine receives level / 100, for example 50 as 0.5f.
     */
    private val controller = VolumeController(ScopeProviderImpl(), store, emitter, engine.adapter)

    init {
        // Records the simple name of every event the emitter sends.
        emitter.on(Event::class) { events.add(it::class.simpleName!!) }
    }

    private fun setVolume(volume: Volume) {
        store.playerState.volume.set(volume)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun dispose() = controller.dispose()

    @Test
    fun levelIsAPercentageAndTheFirstValueEmitsNothing() {
        // The first value reaches the engine as 1f and level 50 becomes 0.5f; neither of them
        // emits an event.
        shadowOf(Looper.getMainLooper()).idle()
        setVolume(Volume(isMuted = false, level = 50))

        assertEquals(listOf(1f, 0.5f), engine.volumes)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun muteSilencesTheEngineAndUnmuteRestoresTheLevel() {
        // Mute sends 0 to the engine and unmute sends the 40 % level back; only the mute changes
        // emit Muted and Unmuted.
        setVolume(Volume(isMuted = false, level = 40))
        setVolume(Volume(isMuted = true, level = 40))
        setVolume(Volume(isMuted = false, level = 40))

        assertEquals(listOf(0.4f, 0f, 0.4f), engine.volumes.takeLast(3))
        assertEquals(listOf(PlayerEvent.Muted::class.simpleName, PlayerEvent.Unmuted::class.simpleName), events)
    }

    @Test
    fun afterDisposeChangesNoLongerReachTheEngine() {
        shadowOf(Looper.getMainLooper()).idle()
        // After dispose only the first 1f is recorded; @After then disposes the controller a
        // second time.
        controller.dispose()
        setVolume(Volume(isMuted = true, level = 100))

        assertEquals(listOf(1f), engine.volumes)
    }
}
