/*
 * Helpers for the offline license task that pick the media format whose DRM init data seeds a
 * license request, walking DASH manifests by stream key and HLS download helpers or Smooth
 * manifests by first match. Every search keeps manifest order and returns null when no format
 * carries DRM init data.
 */
package com.bitmovin.player.core.offline2

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.Representation
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.smoothstreaming.manifest.SsManifest
import com.bitmovin.player.offline.OfflineContent

internal object OfflineTrackUtils {
    /**
     * Logger is named after OfflineLicenseTask, so messages from the task and these helpers share
     * one logger.
     */
    val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(OfflineLicenseTask::class.java)

    fun DashManifest.getRepresentation(streamKey: StreamKey): Representation {
        // The stream key's periodIndex, groupIndex and streamIndex select period, adaptation set
        // and representation in turn; an index out of range throws rather than returning null.
        val period = getPeriod(streamKey.periodIndex)
        val adaptationSets = period.adaptationSets
        val adaptationSetIndex = streamKey.groupIndex
        return adaptationSets[adaptationSetIndex].representations[streamKey.streamIndex]
    }

    /**
     * Obtains the track type of the adaptation set for a specific StreamKey.
     */
    fun DashManifest.getAdaptationSetType(streamKey: StreamKey): Int {
        val period = getPeriod(streamKey.periodIndex)
        val adaptationSets = period.adaptationSets
        val adaptationSetIndex = streamKey.groupIndex
        return adaptationSets[adaptationSetIndex].type
    }

    fun DownloadHelper.findFormatInDownloadHelper(): Format? {
        // With periodCount 0 the range 0..-1 is empty, so the result is null.
        val groups = IntRange(0, periodCount - 1).map { getTrackGroups(it) }
        return groups.mapNotNull { it.findFormatInTrackGroupArray() }.firstOrNull()
    }

    fun SsManifest.findSmoothFormat(): Format? {
        // Flattens all stream elements' formats in order and takes the first with DRM init data.
        return streamElements.map { it.formats.toList() }.flatten().firstOrNull { it.drmInitData != null }
    }

    private fun TrackGroupArray.findFormatInTrackGroupArray(): Format? {
        val formats = IntRange(0, length - 1).mapNotNull { get(it).findFormatInTrackGroup() }
        return formats.firstOrNull()
    }

    private fun TrackGroup.findFormatInTrackGroup(): Format? {
        // A group of length 0 gives an empty range and so null.
        val index = IntRange(0, length - 1).firstOrNull { getFormat(it).drmInitData != null }
        return index?.let { getFormat(it) }
    }

    /**
     * Creates a new [OfflineLicenseTask] with empty callbacks.
     */
    fun newOfflineLicenseTask(
        offlineContent: OfflineContent,
        userAgent: String,
        streamKeys: List<StreamKey>,
    ): OfflineLicenseTask {
        // No-op callbacks drop all warnings and info messages; removeEmptyLicense keeps its
        // default of true.
        return OfflineLicenseTask(
            offlineContent = offlineContent,
            userAgent = userAgent,
            streamKeys = streamKeys,
            sourceWarningCallback = { _, _ -> },
            sourceInfoCallback = { _ -> },
            offlineWarningCallback = { _, _ -> },
        )
    }
}
