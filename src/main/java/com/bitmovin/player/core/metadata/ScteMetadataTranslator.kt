/*
 * Emits SCTE tags from the source's HLS media playlist as metadata events and keeps a metadata
 * schedule filled with them. Each non-null window-information update reads the playlist from the
 * current timeline. Work is done only when that playlist differs from the last one. The tags are
 * then filtered against the window's current time in microseconds. Tags not already seen are
 * emitted, every filtered tag joins seenTags, and the schedule is rebuilt from scratch. playlist
 * and seenTags carry state across updates, and dispose stops the collection.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import com.bitmovin.media3.exoplayer.hls.playlist.ScteTag
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.util.Id3MetadataConverter
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getHlsManifest
import com.bitmovin.player.core.media.MetadataScheduleWriter
import com.bitmovin.player.core.media.toUs
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.time.WindowInformation
import com.bitmovin.player.core.time.toTime
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DefaultScteMetadataTranslator(
    private val sourceId: String,
    scopeProvider: ScopeProvider,
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val schedule: MetadataScheduleWriter<MetadataHolder>,
) : ScteMetadataTranslator {

    /**
     * Holds the current media playlist.
     * A playlist that is not equal to the stored one triggers processing.
     */
    private var playlist: HlsMediaPlaylist? = null

    /**
     * SCTE tags already seen.
     */
    private val seenTags = HashSet<ScteTag>()

    private val scope = scopeProvider.createMainScope()

    /**
     * Collection starts at construction on the main scope; null window information is skipped.
     */
    init {
        // Re-evaluate the SCTE tags whenever the window information changes.
        store.getState().windowInformation.flow.filterNotNull().onEach { windowInformation ->
            updateFromTimeline(exoPlayer.currentTimeline, windowInformation)
        }.launchIn(scope)
    }

    private fun updateFromTimeline(timeline: Timeline, windowInformation: WindowInformation) {
        val manifest = timeline.getHlsManifest(sourceId = sourceId)

        // No manifest => No SCTE tags.
        val newPlaylist = manifest?.mediaPlaylist

        // An equal playlist skips both emission and rescheduling, even though the current time has
        // moved.
        if (playlist == newPlaylist) {
            // No need to refresh.
            return
        }

        // Stored even when null, so a playlist that appears later counts as a change.
        playlist = newPlaylist

        if (newPlaylist == null) {
            // No playlist, nothing to process.
            return
        }

        // Converted to microseconds to match the unit of the tag times used in filtering and
        // scheduling.
        val now = windowInformation.toTime()
        val nowUs = now.toUs()

        emitScteMetadata(newPlaylist, nowUs)
    }

    private fun emitScteMetadata(playlist: HlsMediaPlaylist, timeUs: Long) {
        val scteTags = playlist.scteTags
        val filtered = scteTags
            .filterScteTags(timeUs)

        // Events are emitted before the filtered tags join seenTags, so only tags from earlier
        // updates are in the set here.
        filtered.filterNewMetadata(seenTags).forEach { metadata ->
            eventEmitter.emit(SourceEvent.MetadataParsed(metadata, type = SCTE_TYPE))
        }
        // The set only grows and is never cleared.
        seenTags.addAll(filtered)

        scheduleScteTags(filtered)
    }

    private fun scheduleScteTags(tags: List<ScteTag>) {
        // Cleared first, so the schedule holds only this update's filtered tags, including ones
        // already emitted, each at its tag.timeUs.
        schedule.clear()
        tags.forEach { tag ->
            val metadata = Id3MetadataConverter.convertScteMetadata(tag)
            schedule.add(MetadataHolder(metadata, SCTE_TYPE), tag.timeUs)
        }
    }

    override fun dispose() {
        scope.cancel()
    }

    private companion object {
        /**
         * Attached both to emitted events and to scheduled holders.
         */
        const val SCTE_TYPE = "SCTE"
    }
}
