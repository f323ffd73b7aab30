/*
 * Runs an ID3 frame through a real Player. The test loads a DASH source, reaches the engine
 * adapter by reflection, and calls its decoded-metadata callbacks and then its player listeners
 * directly. It checks that the frame first appears as the source's MetadataParsed and then as the
 * player's Metadata event, with the same type, start time and text. Both kinds of event are
 * collected into one list, so their order is checked too.
 */
package com.bitmovin.player.core.metadata

import android.os.Looper
import com.bitmovin.media3.common.Metadata as EngineMetadata
import com.bitmovin.media3.common.Player as EnginePlayer
import com.bitmovin.media3.extractor.metadata.id3.TextInformationFrame as EngineTextFrame
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.metadata.id3.TextInformationFrame
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.metadata2.MetadataDecodedCallback
import com.bitmovin.player.core.source.InternalSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerMetadataTest {
    /**
     * getDeclaredField looks only at the object's own class and not its superclasses, so a renamed
     * or inherited field fails with NoSuchFieldException.
     */
    private fun Any.field(name: String): Any =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun `ID3 that the engine decodes is parsed for the source at once and reaches the player when the engine outputs it`() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        val events = mutableListOf<Event>()
        player.on(PlayerEvent.Metadata::class.java, EventListener { events += it })
        // The source-level listener is attached as soon as the source is added, so MetadataParsed
        // lands in the same ordered list as the player events.
        player.on(PlayerEvent.SourceAdded::class.java, EventListener { added ->
            (added.source as InternalSource).eventEmitter.on(SourceEvent.MetadataParsed::class) { events += it }
        })
        player.load(SourceConfig("http://localhost/content.mpd", SourceType.Dash))
        // Lets the load run so that SourceAdded fires and the listener above is attached.
        idle()

        // The engine's adapter: its metadata callbacks hear each decoded sample, its player
        // listeners the metadata that the playhead reaches.
        val adapter = player.field("sessionInstance").field("exoPlayer")
        // 12,500,000 µs is 12.5 s, the same time passed in seconds to the callback below.
        val decoded = EngineMetadata(12_500_000L, EngineTextFrame("TIT2", null, "Title"))
        (adapter.field("metadataDecodedCallbacks") as Set<MetadataDecodedCallback>)
            .forEach { it.onMetadataDecoded(decoded, 12.5, 0) }
        idle()

        // At this point the only event is the parsed one. The player-level event waits until the
        // listeners are told below.
        val parsed = events.single() as SourceEvent.MetadataParsed
        assertEquals("ID3", parsed.type)
        assertEquals(12.5, parsed.metadata.startTime, 0.0)
        assertEquals("Title", (parsed.metadata[0] as TextInformationFrame).value)

        (adapter.field("listeners") as Set<EnginePlayer.Listener>).forEach { it.onMetadata(decoded) }
        idle()

        val reached = events[1] as PlayerEvent.Metadata
        assertEquals("ID3", reached.type)
        assertEquals(12.5, reached.metadata.startTime, 0.0)
        assertEquals("Title", (reached.metadata[0] as TextInformationFrame).value)
    }
}
