/*
 * Tests CastPlaybackController with a real PlayerStore and event emitter, fake cast messaging, and
 * dynamic-proxy fakes for most collaborators. One of the proxy fakes records its calls into
 * `playbackCalls`. The first test covers the two branches of `play`. The second builds
 * CastAwareLowLatencyApi over a local fake and the controller, then flips `isCasting` to check
 * where reads and writes go.
 */
package com.bitmovin.player.core.source

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.core.cast.CastTracksResponder
import com.bitmovin.player.core.cast.FakeCastMessaging
import com.bitmovin.player.core.casting.CastRemoteControl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.lowlatency.CastAwareLowLatencyApi
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** An implementation of [T] that records the names of the calls made on it and answers [answer]. */
internal inline fun <reified T> fake(calls: MutableList<String> = mutableListOf(), crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        calls += method.name
        answer(method.name)
    } as T

/**
 * `latency` is fixed and the other properties are writable, so a test can read back what the API
 * under test wrote.
 */
internal class FakeLowLatency(override val latency: Double) : LowLatencyApi {
    override var catchupConfig: LowLatencySynchronizationConfig? = null
    override var fallbackConfig: LowLatencySynchronizationConfig? = null
    override var targetLatency = 0.0
}

@RunWith(RobolectricTestRunner::class)
class CastPlaybackControllerTest {
    private val store = PlayerStore()
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val playbackCalls = mutableListOf<String>()
    private val castLowLatency = FakeLowLatency(latency = 2.0)

    /** The cast framework's context is only reached by stopRemoteMedia, which these tests leave out. */
    private val castContext = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").run {
        isAccessible = true
        (get(null) as sun.misc.Unsafe).allocateInstance(CastContext::class.java) as CastContext
    }

    /**
     * Argument position decides which collaborator records into `playbackCalls`. The eighth
     * argument is the one whose "replay" call the first test expects.
     */
    private val controller = CastPlaybackController(
        store, castContext, FakeCastMessaging(), emitter, fake(), fake(), fake(), fake(playbackCalls), fake(), fake(),
        CastTracksResponder(store, FakeCastMessaging()), fake(), castLowLatency, fake(), fake(), fake(), fake(),
    )

    @Test
    fun `play on a finished receiver replays, play otherwise asks the store for playback with its event`() {
        val events = mutableListOf<String>()
        emitter.on(PlayerEvent::class) { events += it.javaClass.simpleName }

        // While Finished, `play` calls only "replay". While Paused, it sets the store to Play and
        // emits one Play event.
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Finished))
        controller.play()
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Paused))
        controller.play()
        // Delivers the emitted Play event to the recording listener.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("replay"), playbackCalls)
        assertEquals(PlaybackState.Play, store.playbackState.state.value)
        assertEquals(listOf("Play"), events)
    }

    @Test
    fun `low latency follows the receiver only while casting, configs reach both players and the target the receiver only while casting`() {
        val localLowLatency = FakeLowLatency(latency = 1.0)
        var casting = false
        // The local player answers `getLowLatency` with its own fake and returns null for every
        // other call.
        val api = CastAwareLowLatencyApi(
            fake<LocalPlayer> { if (it == "getLowLatency") localLowLatency else null },
            controller,
            object : CastRemoteControl { override val isCasting get() = casting },
        )
        val config = LowLatencySynchronizationConfig(0.1, 1.5, 2.0f)

        api.catchupConfig = config
        api.targetLatency = 3.0
        // Read while not casting. The receiver's target is still its initial 0.0, so the 3.0 went
        // only to the local player.
        val castTargetWhileLocal = castLowLatency.targetLatency
        val localLatency = api.latency
        casting = true
        api.targetLatency = 4.0

        // The catch-up config set while not casting reaches both players. The target reaches both
        // players only while casting, and the latency is read from the receiver only while
        // casting: 1.0 locally, then 2.0.
        assertEquals(listOf(config, config), listOf(localLowLatency.catchupConfig, castLowLatency.catchupConfig))
        assertEquals(listOf(0.0, 4.0, 4.0), listOf(castTargetWhileLocal, localLowLatency.targetLatency, castLowLatency.targetLatency))
        assertEquals(listOf(1.0, 2.0), listOf(localLatency, api.latency))
    }
}
