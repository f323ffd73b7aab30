/*
 * Builds media3 DownloadHelper instances. The two public variants wrap the source URI and download
 * type into a MediaItem whose MIME type is that download type. One lets the library take its
 * defaults from the context. The other uses context-free default track selector parameters, a
 * DefaultRenderersFactory and the caller's data source factory. The internal variant hands an
 * existing media item, optional media source, parameters and renderer capabilities straight to the
 * DownloadHelper constructor.
 */
package com.bitmovin.player.core.download2

import android.content.Context
import android.net.Uri
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector

fun createDownloadHelper(
    sourceUri: Uri,
    downloadType: String,
    context: Context,
): DownloadHelper {
    return DownloadHelper.forMediaItem(
        context,
        MediaItem.Builder().setUri(sourceUri).setMimeType(downloadType).build()
    )
}

fun createDownloadHelper(
    sourceUri: Uri,
    downloadType: String,
    context: Context,
    dataSourceFactory: DataSource.Factory,
): DownloadHelper {
    // The renderers factory gives the helper the renderer capabilities it uses when it selects
    // tracks for download.
    val renderersFactory = DefaultRenderersFactory(context)
    return DownloadHelper.forMediaItem(
        MediaItem.Builder().setUri(sourceUri).setMimeType(downloadType).build(),
        DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
        renderersFactory,
        dataSourceFactory,
        null
    )
}

internal fun createDownloadHelper(
    mediaItem: MediaItem,
    mediaSource: MediaSource?,
    trackSelectorParameters: DefaultTrackSelector.Parameters,
    rendererCapabilities: Array<RendererCapabilities>,
): DownloadHelper = DownloadHelper(
    mediaItem,
    mediaSource,
    trackSelectorParameters,
    rendererCapabilities
)
