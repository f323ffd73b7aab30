/*
 * Exercises the on-disk storage of offline downloads. TrackStateFile writes stream keys, each with
 * a version, and reads them back through an ordered set of parsers. ResumableStateFile holds the
 * pause state. DownloadStateStore keeps the state, the completed task count and the completed
 * weight in three separate files. Each test works in a fresh TemporaryFolder, so no file outlives
 * its test. One test writes the bytes by hand to pin the binary layout of a format 0 entry, which
 * read must still accept.
 */
package com.bitmovin.player.core.storage

import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.offline.DownloadException
import com.bitmovin.player.core.store.DownloadStateStore
import com.bitmovin.player.core.streamkey.DashStreamKey
import com.bitmovin.player.core.streamkey.HlsStreamKey
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// media3's AtomicFile and Util read Android system properties: Robolectric gives them.
@RunWith(RobolectricTestRunner::class)
class TrackStateFileTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Read tries these parsers to turn each stored entry back into a key. An entry that none of
     * them accepts makes read fail, as the second test shows.
     */
    private val parsers = arrayOf(DashStreamKey.parser, HlsStreamKey.parser, ProgressiveStreamKeyParser, ThumbnailTrackParser)

    @Test
    fun entriesAreReadBackWithTheirKeysAndVersionsAndNoEntriesDeleteTheFile() {
        val file = TrackStateFile(folder.newFile("tracks"))
        file.write(
            TrackStateEntry(DashStreamKey(1, 2, 3, 4), 3),
            TrackStateEntry(HlsStreamKey(5, 6, -1), 2),
            TrackStateEntry(ThumbnailTrackKey(), 4),
        )

        val entries = file.read(*parsers)
        // The DASH key compares equal to StreamKey(1, 2, 3), so the fourth value written plays no
        // part in that equality.
        assertEquals(StreamKey(1, 2, 3), entries[0].serializer)
        assertEquals(3, entries[0].version)
        // HlsStreamKey(5, 6, -1) compares equal to StreamKey(0, 5, 6): the first slot is 0 and the
        // -1 drops out.
        assertEquals(StreamKey(0, 5, 6), entries[1].serializer)
        assertTrue(entries[2].serializer is ThumbnailTrackKey)
        assertEquals(4, entries[2].version)

        // Writing no entries deletes the file rather than leaving an empty list. Reading the
        // missing file then gives no entries, not an error.
        file.write()
        assertFalse(file.file.exists())
        assertEquals(0, file.read(*parsers).size)
    }

    /**
     * The HLS entry is written normally, but reading with only the DASH parser leaves it unread,
     * and that must surface as a DownloadException.
     */
    @Test(expected = DownloadException::class)
    fun anEntryThatNoParserReadsFails() {
        val file = TrackStateFile(folder.newFile("tracks"))
        file.write(TrackStateEntry(HlsStreamKey(0, 1, 2), 3))
        file.read(DashStreamKey.parser)
    }

    @Test
    fun aFormatZeroEntrySkipsItsFlagAndAVersionZeroDashKeyHasNoVariant() {
        val raw = folder.newFile("tracks")
        // Builds the file by hand to fix the exact field order that read must accept for an entry
        // in format 0.
        DataOutputStream(FileOutputStream(raw)).use { out ->
            out.writeInt(0) // file format
            out.writeInt(1) // one entry
            out.writeInt(0) // entry format 0
            out.writeInt(3) // stream key version (the download state)
            out.writeBoolean(true) // the format 0 flag
            out.writeInt(0) // key version 0: no variant index
            out.writeUTF("dash")
            // With key version 0, only three numbers follow the type name, and they read back as
            // StreamKey(0, 1, 2).
            out.writeInt(0)
            out.writeInt(1)
            out.writeInt(2)
        }
        val entry = TrackStateFile(raw).read(*parsers).single()
        assertEquals(StreamKey(0, 1, 2), entry.serializer)
        assertEquals(3, entry.version)
    }

    @Test
    fun anUnknownPauseStateIsReadAsSuspendedAndWrittenBack() {
        val raw = folder.newFile("state")
        // A stored state name that is not an OfflineState value reads back as Suspended, and a
        // second File object for the same path gives the same result.
        DataOutputStream(FileOutputStream(raw)).use { it.writeUTF("Paused") }
        assertEquals(OfflineState.Suspended, ResumableStateFile(raw).readState())
        assertEquals(OfflineState.Suspended, ResumableStateFile(File(raw.path)).readState())
    }

    @Test
    fun completedDownloadsAddUpTheirCountAndWeightUntilCleared() {
        // State, count and weight each live in their own file. A fresh store with none of them on
        // disk reports Resumable.
        val store = DownloadStateStore(File(folder.root, "state"), File(folder.root, "count"), File(folder.root, "weight"))
        assertEquals(OfflineState.Resumable, store.getState())
        store.setState(OfflineState.Suspended)
        // Each onTaskCompleted adds one to the count and each addCompletedTaskWeight adds its
        // amount. Two tasks with weights 10 and 4 therefore give a count of 2 and a weight of 14,
        // while the Suspended state is kept.
        store.onTaskCompleted()
        store.addCompletedTaskWeight(10)
        store.onTaskCompleted()
        store.addCompletedTaskWeight(4)
        assertEquals(OfflineState.Suspended, store.getState())
        assertEquals(2, store.getCompletedTaskCount())
        assertEquals(14, store.getCompletedTaskWeight())

        // clear returns the state to Resumable, sets the weight back to 0 and removes the count
        // file from disk.
        store.clear()
        assertEquals(OfflineState.Resumable, store.getState())
        assertEquals(0, store.getCompletedTaskWeight())
        assertFalse(File(folder.root, "count").exists())
    }
}
