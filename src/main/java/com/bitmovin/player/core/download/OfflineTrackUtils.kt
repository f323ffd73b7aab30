package com.bitmovin.player.core.download

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.common.MimeTypes
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector
import com.bitmovin.player.api.offline.options.OfflineOptionEntry
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.base.internal.logging.InternalLogger
import com.bitmovin.player.core.options.InternalOfflineOptionEntry

/**
 * Logs under the DownloadHandler class name.
 */
internal val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(DownloadHandler::class.java)
internal val supportedTrackTypes = listOf(C.TRACK_TYPE_TEXT, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO)

/**
 * When the sample mime type is set, the type comes from it; otherwise both width and height set means video, and anything
 * else is unknown.
 */
internal fun Format.getTrackType(): Int {
    return when {
        this.sampleMimeType != null -> MimeTypes.getTrackType(this.sampleMimeType ?: "")
        this.width != Format.NO_VALUE && this.height != Format.NO_VALUE -> C.TRACK_TYPE_VIDEO
        else -> C.TRACK_TYPE_UNKNOWN
    }
}

/**
 * Renderers are checked in order, and the first one whose groups contain trackGroup decides the
 * result. The helper's selection for this period is left changed afterwards.
 */
internal fun DownloadHelper.findStreamKey(
    periodIndex: Int,
    trackGroup: TrackGroup,
    trackIndex: Int
): StreamKey? {
    repeat(this.getMappedTrackInfo(periodIndex).getRendererCount()) { rendererIndex ->
        val groupIndex =
            this.getMappedTrackInfo(periodIndex).getTrackGroups(rendererIndex).indexOf(trackGroup)
        if (groupIndex != C.INDEX_UNSET) {
            // Select only this track on the matching renderer and read its key from the resulting request
            this.clearTrackSelections(periodIndex)
            this.addTrackSelectionForSingleRenderer(
                periodIndex,
                rendererIndex,
                DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT,
                listOf(
                    DefaultTrackSelector.SelectionOverride(
                        groupIndex,
                        trackIndex
                    )
                )
            )
            this.getDownloadRequest(null).streamKeys.forEach { possibleStreamKey ->
                if (possibleStreamKey.periodIndex == periodIndex) {
                    return possibleStreamKey
                }
            }
            // A matching renderer with no key for this period gives null, and no further renderers
            // are tried.
            return null
        }
    }
    // Reached only when no renderer holds the group.
    val msg = "Unable to retrieve valid stream key for ${trackGroup.getFormat(trackIndex)}."
    InternalLogger.debug(msg)
    logger.warn(msg)
    return null
}

/**
 * Entries without an action are left out; every matching entry must be an
 * InternalOfflineOptionEntry, or the cast throws.
 */
internal fun List<OfflineOptionEntry>.filterEntriesByAction(action: OfflineOptionEntryAction): List<StreamKey> {
    return filter { it.action != null && it.action == action }
        .map { it as InternalOfflineOptionEntry }
        .map { it.streamKey }
}
