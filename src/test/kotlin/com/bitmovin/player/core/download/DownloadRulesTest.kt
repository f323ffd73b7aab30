/*
 * Covers two download rules. DownloadHelper.getDownloadWeight is checked against completed
 * downloads built from a MIME type and stream keys, and mapState against how an entry's previous
 * state combines with a new media3 download state. The download helper builds a request with only
 * an id, a URI, a MIME type and keys, and fixed zero counters.
 */
package com.bitmovin.player.core.download

import android.net.Uri
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadProgress
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.offline.OfflineStreamKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {
    private fun download(mimeType: String, vararg keys: StreamKey) = Download(
        DownloadRequest.Builder("id", Uri.parse("http://localhost/a")).setMimeType(mimeType).setStreamKeys(keys.toList()).build(),
        Download.STATE_COMPLETED, 0, 0, -1, 0, 0, DownloadProgress(),
    )

    @Test
    fun aDownloadWeighsByTheTrackTypeOfItsFirstKeyAndWebVttWeighsOne() {
        val dash = MediaFormat.Dash.mimeType
        // The first key is video, so the weight is 10 even though an audio key follows. An audio
        // first key gives 4, and a plain StreamKey with no track type gives 5. A WebVTT download
        // gives 1 regardless of its keys.
        assertEquals(10, DownloadHelper.getDownloadWeight(download(dash, OfflineStreamKey(0, 1, 0, C.TRACK_TYPE_VIDEO), OfflineStreamKey(0, 0, 0, C.TRACK_TYPE_AUDIO))))
        assertEquals(4, DownloadHelper.getDownloadWeight(download(dash, OfflineStreamKey(0, 0, 0, C.TRACK_TYPE_AUDIO))))
        assertEquals(5, DownloadHelper.getDownloadWeight(download(dash, StreamKey(0, 0, 0))))
        assertEquals(1, DownloadHelper.getDownloadWeight(download(MediaFormat.MediaTypeKind.WebVtt.mimeType, OfflineStreamKey(0, 1, 0, C.TRACK_TYPE_VIDEO))))
    }

    @Test
    fun aFailedEntryStaysFailedWhenQueuedAgainButNoOtherState() {
        // Failed stays Failed when queued again, Downloaded becomes Suspended, and an actual
        // download start turns Failed into Downloading.
        assertEquals(OfflineOptionEntryState.Failed, mapState(OfflineOptionEntryState.Failed, Download.STATE_QUEUED))
        assertEquals(OfflineOptionEntryState.Suspended, mapState(OfflineOptionEntryState.Downloaded, Download.STATE_QUEUED))
        assertEquals(OfflineOptionEntryState.Downloading, mapState(OfflineOptionEntryState.Failed, Download.STATE_DOWNLOADING))
    }
}
