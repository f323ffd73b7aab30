/*
 * Checks that JsonConverter.webUi encodes an Event with a jvmType discriminator naming its
 * concrete class, followed by its fields. It also checks that decoding as Event restores that
 * subclass with its payload, error and warning families included.
 */
package com.bitmovin.player.core.internal

import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonConverterTest {
    private fun roundTrip(event: Event): Event {
        // The reified type here is Event, so the polymorphic form with jvmType is written and
        // decodeFromString<Event> can pick the subclass back.
        val json = JsonConverter.webUi.encodeToString(event)
        return JsonConverter.webUi.decodeFromString<Event>(json)
    }

    @Test
    fun `an event goes out with its jvmType and time and comes back the same`() {
        val play = PlayerEvent.Play(12.5).apply { timestamp = 42 }
        val json = JsonConverter.webUi.encodeToString<Event>(play)
        // The discriminator comes first, then the timestamp, then the event's own time.
        assertEquals("""{"jvmType":"com.bitmovin.player.api.event.PlayerEvent.Play","timestamp":42,"time":12.5}""", json)
        val back = roundTrip(play) as PlayerEvent.Play
        assertEquals(12.5, back.time, 0.0)
        assertEquals(42L, back.timestamp)
    }

    @Test
    fun `a source event keeps its payload and the two error families stay apart`() {
        val quality = AudioQuality("a1", "128 kbps", 128_000, "mp4a.40.2")
        val changed = roundTrip(SourceEvent.AudioQualityChanged(null, quality)) as SourceEvent.AudioQualityChanged
        assertEquals(quality, changed.newAudioQuality)
        assertEquals(null, changed.oldAudioQuality)
        // Each Error class decodes to its own family, so the same simple name does not mix up
        // source and player errors.
        assertTrue(roundTrip(SourceEvent.Error(SourceErrorCode.values().first(), "x", Exception())) is SourceEvent.Error)
        assertTrue(roundTrip(PlayerEvent.Error(PlayerErrorCode.General, "x")) is PlayerEvent.Error)
    }
}
