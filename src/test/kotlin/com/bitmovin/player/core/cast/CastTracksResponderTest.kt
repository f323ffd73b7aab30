/*
 * Feeds cast receiver messages through FakeCastMessaging into CastTracksResponder. The receiver's
 * subtitle and audio lists must land in the remote tracks of the active source's PlaybackSession,
 * and dispose must unsubscribe every listener. FakeCastMessaging keeps each listener with its
 * event class, and receive calls those registered for a class the event is an instance of.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.event.PrivateCastEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.reflect.KClass

/** Messages of a cast session, handed to the listeners of their class. */
internal class FakeCastMessaging : CastMessagingService {
    /**
     * Listener types are widened to (Nothing) -> Unit so one list can hold listeners for different
     * event classes.
     */
    val listeners = mutableListOf<Pair<KClass<*>, (Nothing) -> Unit>>()

    override fun <T : PrivateCastEvent> subscribe(eventClass: KClass<T>, listener: (T) -> Unit) {
        listeners += eventClass to listener
    }

    override fun <T : PrivateCastEvent> unsubscribe(listener: (T) -> Unit) {
        // Removal goes by equality of the function, so unsubscribing needs the instance that was
        // subscribed.
        listeners.removeAll { it.second == listener }
    }

    @Suppress("UNCHECKED_CAST")
    fun receive(event: PrivateCastEvent) = listeners.filter { it.first.isInstance(event) }.forEach { (it.second as (PrivateCastEvent) -> Unit)(event) }

    override fun setAudio(trackId: String?) = Unit

    override fun setSubtitle(trackId: String?) = Unit

    override fun dispose() = Unit
}

class CastTracksResponderTest {
    private val store = PlayerStore()
    private val messaging = FakeCastMessaging()
    private val subtitle = SubtitleTrack("http://localhost/de.vtt", "Deutsch", "de", "de", false)
    private val audio = AudioTrack(null, "English", "en", true, "en")

    @Test
    fun `the receiver's tracks become the active source's remote tracks until the responder is disposed`() {
        // Adding other and then src, and removing other, leaves src as the source the responder
        // writes to.
        store.dispatch(StoreActions.SourceAddedAction("other", 0))
        store.dispatch(StoreActions.SourceAddedAction("src", 0))
        store.dispatch(StoreActions.SourceRemovedAction("other"))
        val responder = CastTracksResponder(store, messaging)

        messaging.receive(PrivateCastEvent.GetAvailableSubtitles(arrayOf(subtitle)))
        messaging.receive(PrivateCastEvent.GetAvailableAudio(arrayOf(audio)))
        responder.dispose()
        // Sent after dispose, so this empty audio list must not reach the session.
        messaging.receive(PrivateCastEvent.GetAvailableAudio(emptyArray()))

        val session = store.get(PlaybackSession::class, "src")
        assertEquals(listOf(subtitle), session.remoteSubtitleTracks.value)
        assertEquals(listOf(audio), session.remoteAudioTracks.value)
        assertEquals(emptyList<Any>(), messaging.listeners)
    }
}
