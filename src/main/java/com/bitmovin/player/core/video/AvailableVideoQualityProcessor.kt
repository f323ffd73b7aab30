/*
 * A coroutine on a main scope combines the store's track-group period id with its per-period
 * quality map and picks the matching period's list. update then diffs that list against the last
 * list seen. dispose cancels the scope, which ends the collection.
 */
package com.bitmovin.player.core.video

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Emits added, removed and changed events for the video qualities of the source's current period,
 * by diffing the store's qualities against the previous ones (as [com.bitmovin.player.core.audio.AvailableAudioProcessor]
 * does for audio).
 */
internal class AvailableVideoQualityProcessor(
    scopeProvider: ScopeProvider,
    store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
) : Disposable {
    private val scope = scopeProvider.createMainScope()
    /**
     * Starts empty, so the first list received is reported as all added.
     */
    private var qualities: List<VideoQuality> = listOf()

    init {
        scope.launch {
            // A period with no matching entry yields an empty list, which reports every earlier
            // quality as removed.
            combine(store.getState().trackGroupPeriodId.flow, store.getState().availableVideoQualities.flow) { periodId, available ->
                available.entries.find { it.key.matchesId(periodId) }?.value ?: emptyList()
            }.collect(::update)
        }
    }

    private fun update(newQualities: List<VideoQuality>) {
        // Example: old [a, b] and new [b, c] give removed [a] and added [c], followed by one
        // VideoQualitiesChanged.
        val removed = qualities.minus(newQualities)
        val added = newQualities.minus(qualities)
        removed.forEach { eventEmitter.emit(SourceEvent.VideoQualityRemoved(it)) }
        added.forEach { eventEmitter.emit(SourceEvent.VideoQualityAdded(it)) }
        // Runs before the assignment below, so the event carries the old list as its first value.
        if (removed.any() || added.any()) eventEmitter.emit(SourceEvent.VideoQualitiesChanged(qualities, newQualities))
        qualities = newQualities
    }

    override fun dispose() {
        scope.cancel()
    }
}
