/*
 * Tests converting engine metadata into the player API's metadata. toSourceMetadataEvent and
 * toPlayerMetadataEvent map ID3 frames or emsg messages one for one, keeping their order. The
 * result is wrapped in an event of type "ID3" or "EMSG" whose start time is the seconds passed in.
 * Frames of unknown kinds become null slots, and metadata of neither kind gives no event.
 * Id3MetadataConverter.convertScteMetadata splits an SCTE tag's attribute list into ScteMessages.
 * Engine classes are imported under Engine aliases because the API classes share their simple
 * names.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Metadata as EngineMetadata
import com.bitmovin.media3.exoplayer.hls.playlist.ScteTag
import com.bitmovin.media3.extractor.metadata.emsg.EventMessage as EngineEventMessage
import com.bitmovin.media3.extractor.metadata.id3.ApicFrame as EngineApic
import com.bitmovin.media3.extractor.metadata.id3.BinaryFrame as EngineBinary
import com.bitmovin.media3.extractor.metadata.id3.ChapterFrame as EngineChapter
import com.bitmovin.media3.extractor.metadata.id3.ChapterTocFrame as EngineChapterToc
import com.bitmovin.media3.extractor.metadata.id3.CommentFrame as EngineComment
import com.bitmovin.media3.extractor.metadata.id3.GeobFrame as EngineGeob
import com.bitmovin.media3.extractor.metadata.id3.Id3Frame as EngineId3Frame
import com.bitmovin.media3.extractor.metadata.id3.PrivFrame as EnginePriv
import com.bitmovin.media3.extractor.metadata.id3.TextInformationFrame as EngineText
import com.bitmovin.media3.extractor.metadata.id3.UrlLinkFrame as EngineUrl
import com.bitmovin.player.api.metadata.emsg.EventMessage
import com.bitmovin.player.api.metadata.id3.ApicFrame
import com.bitmovin.player.api.metadata.id3.BinaryFrame
import com.bitmovin.player.api.metadata.id3.ChapterFrame
import com.bitmovin.player.api.metadata.id3.ChapterTocFrame
import com.bitmovin.player.api.metadata.id3.CommentFrame
import com.bitmovin.player.api.metadata.id3.GeobFrame
import com.bitmovin.player.api.metadata.id3.PrivFrame
import com.bitmovin.player.api.metadata.id3.TextInformationFrame
import com.bitmovin.player.api.metadata.id3.UrlLinkFrame
import com.bitmovin.player.api.metadata.scte.ScteMessage
import com.bitmovin.player.core.metadata2.toPlayerMetadataEvent
import com.bitmovin.player.core.metadata2.toSourceMetadataEvent
import com.bitmovin.player.core.util.Id3MetadataConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MetadataConversionTest {
    /**
     * The payload for every binary field; the byte arrays are compared by content.
     */
    private val bytes = byteArrayOf(1, 2, 3)

    @Test
    fun `ID3 frames of each kind become the API's frames, an unknown one a null slot`() {
        val title = EngineText("TIT2", null, "Title")
        // A frame subclass of no mapped kind, used to reach the unknown-frame branch.
        val unknown = object : EngineId3Frame("MLLT") {}
        // One frame of each mapped kind in a fixed order, then the unknown one; the checks below
        // rely on output index matching input index.
        val decoded = EngineMetadata(
            EngineApic("image/png", "cover", 3, bytes),
            EngineBinary("XXXX", bytes),
            EngineChapter("ch1", 1000, 2000, 10L, 20L, arrayOf(title, unknown)),
            EngineChapterToc("toc", true, false, arrayOf("ch1"), arrayOf(title)),
            EngineComment("eng", "note", "text"),
            EngineGeob("application/json", "a.json", "data", bytes),
            EnginePriv("owner", bytes),
            title,
            EngineUrl("WXXX", "site", "http://x"),
            unknown,
        )

        // !! because the conversion returns null for metadata that is neither ID3 nor emsg.
        val event = decoded.toSourceMetadataEvent(7.0)!!
        assertEquals("ID3", event.type)
        assertEquals(7.0, event.metadata.startTime, 0.0)
        val entries = event.metadata.entries
        (entries[0] as ApicFrame).run { assertEquals(listOf("APIC", "image/png", "cover", 3), listOf(id, mimeType, description, pictureType)); assertArrayEquals(bytes, pictureData) }
        (entries[1] as BinaryFrame).run { assertEquals("XXXX", id); assertArrayEquals(bytes, data) }
        (entries[2] as ChapterFrame).run {
            // Chapter ids, millisecond times and byte offsets are kept as given.
            assertEquals(listOf<Any>("ch1", 1000, 2000, 10L, 20L), listOf(chapterId, startTimeMs, endTimeMs, startOffset, endOffset))
            assertEquals("Title", (subFrames[0] as TextInformationFrame).value)
            // An unknown sub-frame is kept as a null slot, as at the top level.
            assertNull(subFrames[1])
        }
        (entries[3] as ChapterTocFrame).run {
            // The children array is compared as a list, since arrays compare by identity.
            assertEquals(listOf<Any>("toc", true, false, listOf("ch1")), listOf(elementId, isRoot, isOrdered, children.toList()))
            // The single sub-frame is converted too and keeps its TIT2 id.
            assertEquals("TIT2", subFrames.single()!!.id)
        }
        (entries[4] as CommentFrame).run { assertEquals(listOf("eng", "note", "text"), listOf(language, description, text)) }
        (entries[5] as GeobFrame).run { assertEquals(listOf("application/json", "a.json", "data"), listOf(mimeType, filename, description)); assertArrayEquals(bytes, data) }
        (entries[6] as PrivFrame).run { assertEquals("owner", owner); assertArrayEquals(bytes, privateData) }
        (entries[7] as TextInformationFrame).run { assertEquals(listOf("TIT2", null, "Title"), listOf(id, description, value)) }
        (entries[8] as UrlLinkFrame).run { assertEquals(listOf("WXXX", "site", "http://x"), listOf(id, description, url)) }
        // The unknown top-level frame also keeps its slot, so there are 10 entries for 10 inputs.
        assertNull(entries[9])
    }

    @Test
    fun `emsg messages become event messages, an unset duration none`() {
        // The first message has an unset duration; the second has 2000.
        val decoded = EngineMetadata(
            EngineEventMessage("urn:scte:scte35:2013:bin", "1", C.TIME_UNSET, 5L, bytes),
            EngineEventMessage("urn:x", "2", 2000L, 6L, bytes),
        )

        // Emsg messages go through the player-event variant, starting at 3.0.
        val event = decoded.toPlayerMetadataEvent(3.0)!!

        assertEquals("EMSG", event.type)
        // C.TIME_UNSET becomes a null duration and 2000 stays 2000; the copied bytes mean the
        // comparison is by content, not by the same array.
        assertEquals(
            listOf(
                EventMessage("urn:scte:scte35:2013:bin", "1", null, 5L, bytes.copyOf()),
                EventMessage("urn:x", "2", 2000L, 6L, bytes.copyOf()),
            ),
            event.metadata.entries,
        )
    }

    @Test
    fun `metadata that is neither ID3 nor emsg gives no event`() {
        // An entry that is neither ID3 nor emsg yields null instead of an empty event.
        assertNull(EngineMetadata(object : EngineMetadata.Entry {}).toSourceMetadataEvent(1.0))
    }

    @Test
    fun `an SCTE tag's attributes become messages at its time, quoted commas kept`() {
        // The tag time 5,000,000 becomes the start time 5.0, a division by 1,000,000.
        val metadata = Id3MetadataConverter.convertScteMetadata(ScteTag("CUE=\"a,b\",DURATION=30,ELAPSED", 5_000_000L))

        // The quoted "a,b" stays one value with its quotes removed, and ELAPSED, which has no "=",
        // gets a null value.
        assertEquals(
            listOf(ScteMessage("CUE", "a,b"), ScteMessage("DURATION", "30"), ScteMessage("ELAPSED", null)),
            metadata.entries,
        )
        assertEquals(5.0, metadata.startTime, 0.0)
    }

    @Test
    fun `an SCTE tag with one attribute and no comma gives its message`() {
        // With no comma at all, the single attribute is still split into its name and value.
        val metadata = Id3MetadataConverter.convertScteMetadata(ScteTag("CUE-OUT=30", 0L))
        assertEquals(listOf(ScteMessage("CUE-OUT", "30")), metadata.entries)
    }
}
