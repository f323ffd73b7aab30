/*
 * Round-trips a SourceConfig subtype and a Metadata player event through the project's JSON
 * serializers. It checks that the jvmType discriminator names the concrete class and that the
 * fields come back unchanged.
 */
package com.bitmovin.player.core.serialization

import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.id3.TextInformationFrame
import com.bitmovin.player.api.metadata.scte.ScteMessage
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SerializerRegistryTest {
    @Test
    fun `a source config goes out with its jvmType and comes back with its tracks and drm id`() {
        val config = OfflineSourceConfig("https://host/a.mpd", SourceType.Dash, byteArrayOf(7, 8))
        config.addSubtitleTrack("https://host/en.vtt", "en", "English", false, "en")
        // Using the polymorphic serializer of the base SourceConfig makes the output carry the
        // subtype's jvmType, and decoding then yields an OfflineSourceConfig.
        val serializer = PolymorphicSerializer(SourceConfig::class)
        val json = sourceJsonSerializer.encodeToString(serializer, config)
        // The JSON is the failure message, so a mismatch shows the actual output. The
        // discriminator is checked as the first key.
        assertTrue(json, json.startsWith("""{"jvmType":"com.bitmovin.player.api.offline.OfflineSourceConfig""""))
        val back = sourceJsonSerializer.decodeFromString(serializer, json) as OfflineSourceConfig
        assertEquals(config.url, back.url)
        assertEquals(SourceType.Dash, back.type)
        // drmId is a ByteArray, so the arrays are compared by content rather than by reference.
        assertArrayEquals(config.drmId, back.drmId)
        assertEquals(config.subtitleTracks, back.subtitleTracks)
    }

    @Test
    fun `a metadata event comes back with its entries of each kind`() {
        val metadata = Metadata(listOf(TextInformationFrame("TIT2", null, "Title"), ScteMessage("SCTE35-OUT", "1")), 3.0)
        // Encoding with the Event type goes through the polymorphic path, which writes a jvmType
        // for each metadata entry.
        val json = playerEventJsonSerializer.encodeToString<Event>(PlayerEvent.Metadata(metadata, "ID3"))
        assertTrue(json, json.contains(""""jvmType":"com.bitmovin.player.api.metadata.id3.TextInformationFrame""""))
        val back = playerEventJsonSerializer.decodeFromString<Event>(json) as PlayerEvent.Metadata
        // Entries come back in their original order, so they can be read by index.
        val frame = back.metadata.entries[0] as TextInformationFrame
        assertEquals("TIT2" to "Title", frame.id to frame.value)
        assertEquals(ScteMessage("SCTE35-OUT", "1"), back.metadata.entries[1])
        assertEquals(3.0, back.metadata.startTime, 0.0)
    }
}
