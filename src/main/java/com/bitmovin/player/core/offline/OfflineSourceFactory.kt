/*
 * Chooses the offline source for an offline content by its source type, and lists the parsers used
 * to read the content's saved track state back into stream keys.
 */
package com.bitmovin.player.core.offline

import android.content.Context

import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.download.OfflineSource
import com.bitmovin.player.core.download.DownloadHandler
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.progressive.ProgressiveOfflineSource
import com.bitmovin.player.core.storage.ThumbnailTrackParser
import com.bitmovin.player.core.storage.ProgressiveStreamKeyParser
import com.bitmovin.player.core.storage.SerializableStreamKey
import com.bitmovin.player.core.streamkey.DashStreamKey
import com.bitmovin.player.core.streamkey.HlsStreamKey
import com.bitmovin.player.core.streamkey.SmoothStreamKey
import com.bitmovin.player.offline.OfflineContent

internal object OfflineSourceFactory {

    /**
     * These are the parsers that getStreamKeys in OfflineContentUtils spreads into the track-state
     * reader: DASH, HLS and Smooth keys, progressive keys and thumbnail tracks.
     */
    @JvmField
    val trackStateParsers: Array<SerializableStreamKey.StreamKeyParser> = arrayOf(
        DashStreamKey.parser,
        HlsStreamKey.parser,
        SmoothStreamKey.parser,
        ProgressiveStreamKeyParser,
        ThumbnailTrackParser
    )

    /**
     * Builds a new source on each call. The user agent, context and warning callback are handed to
     * it unchanged.
     */
    @JvmStatic
    fun createOfflineSource(
        offlineContent: OfflineContent,
        userAgent: String,
        context: Context,
        warningCallback: WarningCallback
    ): OfflineSource {
        // This `when` has no else branch, so a new SourceType value stops compilation here until
        // it is handled.
        return when (offlineContent.sourceConfig.type) {
            // Dash, HLS and Smooth share DownloadHandler and differ only by MediaFormat.
            // Progressive uses its own offline source.
            SourceType.Dash -> DownloadHandler(offlineContent, userAgent, context, MediaFormat.Dash, warningCallback)
            SourceType.Hls -> DownloadHandler(offlineContent, userAgent, context, MediaFormat.Hls, warningCallback)
            // The format passed here, MediaFormat.SmoothStreaming, is the only thing that sets
            // this branch apart from the DASH and HLS branches.
            SourceType.Smooth -> DownloadHandler(
                offlineContent,
                userAgent,
                context,
                MediaFormat.SmoothStreaming,
                warningCallback
            )

            // Progressive gets no MediaFormat argument, because its class fixes the download type
            // itself.
            SourceType.Progressive -> ProgressiveOfflineSource(offlineContent, userAgent, context, warningCallback)
        }
    }
}
