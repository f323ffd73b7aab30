/*
 * Checks that CastStoppedHandler reports each cast session set as a source change to the
 * PlaylistTransitioningService, even when the same source is set again. The first CastStopped must
 * be reported as a change from that source to null, and nothing must be heard after dispose.
 */
package com.bitmovin.player.core.cast

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playlist.PlaylistTransitioningService
import com.bitmovin.player.core.source.InternalSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CastStoppedHandlerTest {
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val changes = mutableListOf<Pair<InternalSource?, InternalSource?>>()
    private val transitions = object : PlaylistTransitioningService {
        override fun onSourceChanged(oldSource: InternalSource?, newSource: InternalSource?) {
            changes += oldSource to newSource
        }
    }
    /**
     * A dynamic proxy: equals compares identity and every other method returns null, enough to be
     * passed along and compared in the assertion.
     */
    private val source = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InternalSource::class.java)) { proxy, method, args ->
        if (method.name == "equals") proxy === args[0] else null
    } as InternalSource

    @Test
    fun `the transition service hears each cast session set, again the same one, and its end when casting stops`() {
        val handler = CastStoppedHandler(emitter, transitions)

        handler.setCastSession(source)
        handler.setCastSession(source)
        emitter.emit(PlayerEvent.CastStopped())
        // CastStopped reaches the handler through the main-looper handler, so the looper is idled
        // before dispose.
        shadowOf(Looper.getMainLooper()).idle()
        handler.dispose()
        emitter.emit(PlayerEvent.CastStopped())
        shadowOf(Looper.getMainLooper()).idle()

        // The second CastStopped comes after dispose and adds nothing, so exactly three changes
        // remain.
        assertEquals(listOf(null to source, source to source, source to null), changes)
    }
}
