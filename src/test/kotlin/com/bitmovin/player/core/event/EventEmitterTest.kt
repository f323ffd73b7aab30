/*
 * Checks that PlayerEventEmitter hands each event to the listeners of its class through a
 * main-looper Handler, so nothing is delivered until the Robolectric main looper runs, whichever
 * thread emitted it. Listeners are either Kotlin function references registered for a class or
 * Java EventListener objects, and off removes either kind.
 */
package com.bitmovin.player.core.event

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventEmitterTest {
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val heard = mutableListOf<Event>()

    /**
     * Fails the test if the event is delivered on any thread other than the main looper's.
     */
    private fun onPlay(event: PlayerEvent.Play) {
        assertSame(Looper.getMainLooper(), Looper.myLooper())
        heard.add(event)
    }

    /**
     * Runs every message queued on the paused main looper, which is when emitted events get
     * delivered.
     */
    private fun runMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun anEventEmittedOnAnotherThreadReachesItsClassListenersOnTheMainThreadOnly() {
        emitter.on(PlayerEvent.Play::class, ::onPlay)
        val paused = PlayerEvent.Paused(1.0)
        val play = PlayerEvent.Play(2.0)
        val worker = Thread { emitter.emit(paused); emitter.emit(play) }
        worker.start()
        worker.join()
        assertTrue(heard.isEmpty())
        runMain()
        // Paused had no listener, so only the Play arrives.
        assertEquals(listOf(play), heard)
    }

    @Test
    fun offWithAnotherReferenceToTheSameFunctionStopsDelivery() {
        emitter.on(PlayerEvent.Play::class, ::onPlay)
        emitter.emit(PlayerEvent.Play(1.0))
        // A fresh bound reference to the same function equals the registered one, so off finds it;
        // the Play emitted just before is still queued, and the test expects it never to be
        // delivered.
        emitter.off(::onPlay)
        runMain()
        assertTrue(heard.isEmpty())
    }

    @Test
    fun aJavaStyleListenerForTheBaseClassHearsEveryEventUntilOff() {
        val listener = EventListener<PlayerEvent> { heard.add(it) }
        emitter.on(PlayerEvent::class.java, listener)
        emitter.emit(PlayerEvent.Seeked())
        runMain()
        emitter.off(listener)
        emitter.emit(PlayerEvent.Seeked())
        runMain()
        // The listener for the PlayerEvent base class heard the first Seeked and, after off, not
        // the second.
        assertEquals(1, heard.size)
    }
}
