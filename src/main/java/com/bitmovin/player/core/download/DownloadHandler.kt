/*
 * Tracks the offline options of one piece of content and turns them into download requests,
 * keeping a state for each stream key. Once preparation has finished, getOptions reads the
 * helper's track groups for period 0 and builds video, audio and text entries. Each entry's state
 * comes from a store that is created on first use. Entries marked Download or Delete become
 * download requests and track ids. The store is filled from stored track states and kept current
 * as downloads change or are removed. Each change ends in onStopped or onCompleted.
 */
package com.bitmovin.player.core.download

import android.content.Context
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntry
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.base.internal.logging.InternalLogger
import com.bitmovin.player.core.download2.createDownloadHelper
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.serializeContent
import com.bitmovin.player.core.offline.OfflineStreamKey
import com.bitmovin.player.core.options.AudioOptionEntry
import com.bitmovin.player.core.options.InternalOfflineOptionEntry
import com.bitmovin.player.core.options.TextOptionEntry
import com.bitmovin.player.core.options.VideoOptionEntry
import com.bitmovin.player.core.options.toEntries
import com.bitmovin.player.core.storage.TrackStateEntry
import com.bitmovin.player.offline.OfflineContent

internal class DownloadHandler(
    offlineContent: OfflineContent,
    userAgent: String,
    context: Context,
    mediaFormat: MediaFormat,
    warningCallback: WarningCallback
) : AbstractOfflineSource(
    offlineContent = offlineContent,
    userAgent = userAgent,
    context = context,
    downloadType = mediaFormat.mimeType,
    warningCallback = warningCallback
) {
    /**
     * Null until stateStore is first read. After that the same store is reused, and release only
     * clears it.
     */
    private var backingStateStore: OfflineOptionStateStore? = null
    val stateStore: OfflineOptionStateStore
        get() = backingStateStore ?: OfflineOptionStateStore().also { backingStateStore = it }

    /**
     * Throws IllegalStateException until preparation has finished. Only period 0 is read. When the
     * helper reports the shared empty TrackGroupArray instance, the options hold a single video
     * entry whose state is read from StreamKey(0, 0, 0).
     */
    override fun getOptions(): OfflineContentOptions {
        check(isFinished()) { "DownloadHandler not prepared" }
        val thumbnailOptionEntry = this.getThumbnailEntry()
        val trackGroups: TrackGroupArray? =
            this.getHelper().getTrackGroups(0).takeIf { it !== TrackGroupArray.EMPTY }
        return trackGroups?.let {
            groupTracks(it, 0).let { (video, audio, text) ->
                OfflineContentOptions(video, audio, text, thumbnailOptionEntry)
            }
        } ?: createSingleVideoOptions(stateStore.getState(StreamKey(0, 0, 0)), thumbnailOptionEntry)
    }

    /**
     * Keeps only entries whose action is Download and returns their stream keys. Each such entry
     * is cast to InternalOfflineOptionEntry.
     */
    private fun downloadStreamKeys(offlineContentOptions: OfflineContentOptions) =
        offlineContentOptions.toEntries().filterEntriesByAction(OfflineOptionEntryAction.Download)

    private fun deleteStreamKeys(offlineContentOptions: OfflineContentOptions) =
        offlineContentOptions.toEntries().filterEntriesByAction(OfflineOptionEntryAction.Delete)

    override fun createHelper(dataSourceFactory: DataSource.Factory, context: Context): DownloadHelper {
        return createDownloadHelper(getUri(), getDownloadType(), context, dataSourceFactory)
    }

    /**
     * Adds a stream id for each key marked Delete to the ids returned by the parent.
     */
    override fun getTrackIds(offlineContentOptions: OfflineContentOptions): List<String> {
        val deleteOptions = deleteStreamKeys(offlineContentOptions)
        val trackIds = super.getTrackIds(offlineContentOptions)
            .toMutableList()

        for (option in deleteOptions) {
            trackIds.add(getStreamId(option))
        }
        return trackIds
    }

    /**
     * Track states for which updateStateFromTrack returns false are decoded from their version
     * code. Their serializer is used as the key. Serializers that are not a StreamKey all collapse
     * to one null key, which is then dropped. For a repeated key, the later track state wins.
     */
    override fun onTracksLoaded(trackStates: Array<TrackStateEntry>) {
        trackStates
            .asSequence()
            .filter { trackState -> !updateStateFromTrack(trackState) }
            .map { trackState -> trackState.serializer as? StreamKey to stateFromCode(trackState.version) }
            .toMap()
            .filter { (key, _) -> key != null }
            .mapKeys { (key, _) -> key as StreamKey }
            .forEach { (key, value) -> stateStore.setState(key, value) }
    }

    /**
     * Appends one request per key marked Download, after the parent's requests. Each request
     * carries exactly that one key and an id from getStreamId. The content is serialized once and
     * attached to every request.
     */
    override fun getDownloadRequests(offlineContentOptions: OfflineContentOptions): List<DownloadRequest> {
        val downloadOptions = downloadStreamKeys(offlineContentOptions)
        val requests = super.getDownloadRequests(offlineContentOptions)
            .toMutableList()
        val serializedContent = getOfflineContent().serializeContent()

        for (option in downloadOptions) {
            val request = DownloadRequest.Builder(getStreamId(option), getUri())
                .setMimeType(getDownloadType())
                .setStreamKeys(listOf(option))
                .setData(serializedContent)
                .build()
            requests.add(request)
        }
        return requests
    }

    /**
     * DASH, HLS and SmoothStreaming downloads update the per-key states, and WebVTT updates the
     * state of the whole content. Other mime types change nothing and return early.
     */
    override fun onDownloadStatusChanged(download: Download) {
        super.onDownloadStatusChanged(download)
        val msg = "Download changed for ${download.request.id} to ${download.state}"
        InternalLogger.debug(msg)
        logger.debug(msg)
        val didUpdate = when (download.request.mimeType) {
            MediaFormat.Dash.mimeType,
            MediaFormat.Hls.mimeType,
            MediaFormat.SmoothStreaming.mimeType -> updateDownloadStates(download)
            MediaFormat.MediaTypeKind.WebVtt.mimeType -> updateState(download)
            else -> false
        }

        if (!didUpdate) {
            return
        }

        // A completed download is reported as a change of the options while other downloads still
        // run; the progress reaching 100 reports the completion of them all
        if (download.state != Download.STATE_COMPLETED || isDownloading()) {
            // For example, a completed download with no other download running skips this call.
            onStopped()
        }
    }

    /**
     * Removal follows the same mime type split as onDownloadStatusChanged. Afterwards the content
     * is reported stopped if the progress tracker still has active tasks, and completed otherwise.
     */
    override fun removeDownload(download: Download) {
        val msg = "Download ${download.request.id} removed"
        InternalLogger.debug(msg)
        logger.debug(msg)
        super.removeDownload(download)
        val didUpdate = when (download.request.mimeType) {
            MediaFormat.Dash.mimeType,
            MediaFormat.Hls.mimeType,
            MediaFormat.SmoothStreaming.mimeType -> clearDeletedStates(download)
            MediaFormat.MediaTypeKind.WebVtt.mimeType -> resetState()
            else -> false
        }

        if (!didUpdate) {
            return
        }

        if (getProgressTracker().hasActiveTasks()) {
            onStopped()
        } else {
            onCompleted()
        }
    }

    override fun onInitialize() = Unit

    /**
     * The parent is released first, then the per-key states are emptied.
     */
    override fun release() {
        super.release()
        stateStore.clear()
    }

    /**
     * findStreamKey clears and replaces the helper's selection for the period, so this runs under
     * the handler's lock. The result carries the given period index, which matches the key found
     * because findStreamKey returns only keys of that period. It also records the track type taken
     * from the format.
     */
    @Synchronized
    private fun createStreamKey(
        periodIndex: Int,
        trackIndex: Int,
        trackGroup: TrackGroup,
        format: Format
    ): OfflineStreamKey? {
        val streamKey = getHelper().findStreamKey(periodIndex, trackGroup, trackIndex)
        return if (streamKey != null) {
            OfflineStreamKey(periodIndex, streamKey.groupIndex, streamKey.streamIndex, format.getTrackType())
        } else {
            null
        }
    }

    /**
     * Walks every track of every group and skips types outside text, audio and video. When two
     * formats map to the same key, the rule below decides which one stays. An existing video
     * format is kept. An existing audio format gives way only to video. An existing text format is
     * replaced by any later format.
     */
    @Synchronized
    private fun collectFormats(periodIndex: Int, trackGroups: TrackGroupArray) =
        buildMap<StreamKey, Format> {
            repeat(trackGroups.length) { trackGroupIndex ->
                val trackGroup = trackGroups.get(trackGroupIndex)
                repeat(trackGroup.length) { trackIndex ->
                    val format = trackGroup.getFormat(trackIndex)
                    val type = format.getTrackType()
                    if (type in supportedTrackTypes) {
                        createStreamKey(periodIndex, trackIndex, trackGroup, format)?.let { key ->
                            val currentFormat = this[key]
                            val currentType = currentFormat?.getTrackType()
                            // An existing text format is always replaced, an existing audio format only by video
                            if (currentType != null &&
                                currentType != C.TRACK_TYPE_TEXT &&
                                (currentType != C.TRACK_TYPE_AUDIO || type != C.TRACK_TYPE_VIDEO)
                            ) {
                                return@let
                            }
                            this[key] = format
                        }
                    }
                }
            }
        }

    /**
     * Folds the collected formats into a triple of video, audio and text entries. Each entry holds
     * its key and the state currently stored for it.
     */
    @Synchronized
    private fun groupTracks(trackGroups: TrackGroupArray, periodIndex: Int) =
        collectFormats(periodIndex, trackGroups)
            .entries
            .fold<Map.Entry<StreamKey, Format>, _>(
                Triple(
                    mutableListOf<OfflineOptionEntry>(),
                    mutableListOf<OfflineOptionEntry>(),
                    mutableListOf<OfflineOptionEntry>()
                )
            ) { triple, (key, format) ->
                val state = stateStore.getState(key)
                when (format.getTrackType()) {
                    C.TRACK_TYPE_AUDIO -> triple.second.apply {
                        add(
                            AudioOptionEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                format.channelCount,
                                format.sampleRate,
                                key,
                                state
                            )
                        )
                    }
                    C.TRACK_TYPE_VIDEO -> triple.first.apply {
                        add(
                            VideoOptionEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                format.width,
                                format.height,
                                format.frameRate,
                                key,
                                state
                            )
                        )
                    }
                    C.TRACK_TYPE_TEXT -> triple.third.apply {
                        add(
                            TextOptionEntry(
                                format.id,
                                format.bitrate,
                                format.sampleMimeType,
                                format.codecs,
                                format.language,
                                key,
                                state
                            )
                        )
                    }
                    else -> {
                        // Unsupported track type
                    }
                }
                return@fold triple
            }

    /**
     * With no keys in the request, the keys of every current option are used. This calls
     * getOptions, so it throws if preparation has not finished. Every key is written back even
     * when its state is unchanged. For example, with two keys where only the second changes, the
     * result is true.
     */
    private fun updateDownloadStates(download: Download): Boolean {
        val streamKeys = (download.request.streamKeys.ifEmpty {
            getOptions().toEntries().map { (it as InternalOfflineOptionEntry).streamKey }
        }).toMutableList()
        val downloadState = download.state
        var didUpdate = false

        for (streamKey in streamKeys) {
            val oldState = stateStore.getState(streamKey)
            val newState = mapState(oldState, downloadState)
            if (didUpdate || oldState != newState) {
                didUpdate = true
            }

            stateStore.setState(streamKey, newState)
        }

        return didUpdate
    }

    /**
     * An empty key list means the whole content was removed. The store is cleared, the content
     * state becomes NotDownloaded, and true is returned. Otherwise each key is set to
     * NotDownloaded. The result is true only if at least one key held another state before.
     */
    private fun clearDeletedStates(download: Download): Boolean {
        val streamKeys = download.request.streamKeys

        if (streamKeys.isEmpty()) {
            stateStore.clear()
            state = OfflineOptionEntryState.NotDownloaded
            return true
        }

        val oldStates = streamKeys.map { stateStore.getState(it) }
        val didUpdate = oldStates.any { it != OfflineOptionEntryState.NotDownloaded }
        streamKeys.forEach { stateStore.setState(it, OfflineOptionEntryState.NotDownloaded) }
        return didUpdate
    }
}
