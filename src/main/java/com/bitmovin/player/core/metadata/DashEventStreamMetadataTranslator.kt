/*
 * Watches this source's window information. Whenever the player's timeline window for the source
 * carries a DASH manifest unequal to the last one handled, it reads every event of every event
 * stream in that manifest. For each event it builds a Metadata and emits MetadataParsed for those
 * not seen in the previous pass, then rebuilds the metadata schedule from the full set. The
 * manifest and the previous set persist between passes; dispose cancels the collection and forgets
 * the set.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.findWindow
import com.bitmovin.player.core.media.TimeUtils
import com.bitmovin.player.core.media.TimeUtils.toMicros
import com.bitmovin.player.core.media.msToSeconds
import com.bitmovin.player.core.media.MetadataScheduleWriter
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.time.TimeConverter
import com.bitmovin.player.core.time.WindowInformation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DashEventStreamMetadataTranslator(
    scopeProvider: ScopeProvider,
    private val sourceId: String,
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val schedule: MetadataScheduleWriter<MetadataHolder>,
) : Disposable {
    private val scope = scopeProvider.createMainScope()

    /**
     * Last manifest processed; an equal manifest on a later window update is skipped.
     */
    private var manifest: DashManifest? = null
    private var previousMetadata: Set<Metadata> = emptySet()

    init {
        store.getState()
            .windowInformation.flow
            .filterNotNull()
            .distinctUntilChanged()
            .onEach { windowInformation ->
                exoPlayer.currentTimeline.findWindow(sourceId)
                    ?.let { DashEventUtils.getDashManifest(it) }
                    ?.takeUnless { it == manifest }
                    ?.run {
                        manifest = this
                        processEventStreams(
                            this,
                            windowInformation,
                        )
                    }
            }
            .launchIn(scope)
    }

    private fun processEventStreams(manifest: DashManifest, windowInformation: WindowInformation) {
        val processedMetadata = linkedSetOf<Metadata>()
        DashEventUtils.getEventMessagesFromManifest(manifest).forEach { period ->
            period.eventStreams
                .forEach { eventStream ->
                    eventStream.presentationTimesUs.zip(eventStream.events)
                        .forEach { (presentationTimeMicroseconds, event) ->
                            var actualTimeMs = TimeUtils.usToMs(presentationTimeMicroseconds) + period.startMs
                            // Event times are relative to their period, so the period start is
                            // added first: an event at 2,000,000 us in a period starting at 10,000
                            // ms gives 12,000 ms. When the window's times are converted, the
                            // manifest's availability start is added as well.
                            if (TimeConverter.isTimeConverted(windowInformation)) {
                                actualTimeMs += manifest.availabilityStartTimeMs
                            }

                            val currentMetadata = Metadata(
                                listOf(DashEventUtils.toEventMessage(event)),
                                TimeUtils.toSeconds(actualTimeMs),
                            )
                            processedMetadata.add(currentMetadata)
                            // Metadata equal to one from the previous pass is not emitted again.
                            if (!previousMetadata.contains(currentMetadata)) {
                                eventEmitter.emit(
                                    SourceEvent.MetadataParsed(currentMetadata, EVENT_MESSAGE_TYPE),
                                )
                            }
                        }
                }
        }

        // Only this pass's set is kept, so an event that disappears and later returns is emitted
        // again.
        previousMetadata = processedMetadata
        updateSchedule(processedMetadata.toList())
    }

    private fun updateSchedule(processedMetadata: List<Metadata>) {
        // The schedule is rebuilt from scratch each pass, so events no longer in the manifest are
        // dropped from it.
        schedule.clear()
        processedMetadata.forEach { metadata ->
            val firstMetadataEntry = DashEventUtils.getMetadataEntries(metadata).firstOrNull()
            // Duration is taken from the first entry's durationMs, converted from ms to seconds to
            // micros; a missing duration schedules the item with zero length.
            schedule.add(
                trackItem = MetadataHolder(metadata, EVENT_MESSAGE_TYPE),
                start = metadata.startTime.toMicros(),
                duration = firstMetadataEntry?.durationMs?.msToSeconds()?.toMicros() ?: 0,
            )
        }
    }

    override fun dispose() {
        scope.cancel()
        previousMetadata = emptySet()
    }

    private companion object {
        const val EVENT_MESSAGE_TYPE = "EMSG"
    }
}
