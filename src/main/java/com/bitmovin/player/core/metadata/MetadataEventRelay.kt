/*
 * Turns decoded metadata into source events and playback metadata into player events, with both
 * using one time per metadata payload. onMetadataDecoded converts the decode time for the window's
 * source, stores it in a map and emits on that source's emitter. onMetadata later looks up the
 * stored time by the same payload and emits a player event on a main-thread scope. So the player
 * event carries the converted time only if onMetadataDecoded saw equal metadata first. clearValues
 * empties the map, and dispose cancels the scope.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.Metadata
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getSourceId
import com.bitmovin.player.core.metadata2.MetadataDecodedCallback
import com.bitmovin.player.core.metadata2.toPlayerMetadataEvent
import com.bitmovin.player.core.metadata2.toSourceMetadataEvent
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.convertTime
import com.bitmovin.player.core.time.isProgressive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * onMetadataDecoded emits source events with a converted time and remembers it, and onMetadata
 * later emits player events with that remembered time.
 */
internal class MetadataEventRelay(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val sourceProvider: SourceProvider,
    private val eventEmitter: PlayerEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
) : MetadataDecodedCallback, Player.Listener, Disposable {
    /**
     * Used only to post player events from onMetadata; after dispose cancels it, launches there no
     * longer emit.
     */
    private val scope: CoroutineScope = scopeProvider.createMainScope()
    /**
     * Keys have their presentation time unset, so equal payloads at different positions share one
     * entry and a later decode overwrites it; entries stay until clearValues.
     */
    private val lastValues = mutableMapOf<Metadata, Double>()

    /**
     * Metadata never seen by onMetadataDecoded falls back to the current playback time.
     */
    private fun Metadata.resolveStoredValue() = lastValues[withoutPresentationTime()]
        ?: store.playbackState.currentTime.value.toDouble()

    /**
     * Returns null while the session has no window information yet; onMetadataDecoded then keeps
     * the raw time.
     */
    private fun convertForSourceType(time: Double, source: InternalSource): Double? {
        val sourceSession = store.get(PlaybackSession::class, source.id)
        val windowInfo = sourceSession.windowInformation.value ?: return null
        val isProgressive = windowInfo.isProgressive()

        // progressive sources keep the given time
        return if (!isProgressive) {
            windowInfo.convertTime(time, source.config.type)
        } else time
    }

    override fun onMetadataDecoded(metadata: Metadata, time: Double, windowIndex: Int?) {
        // Nothing is stored here for these inputs, so onMetadata later falls back to the current
        // playback time for them.
        if (metadata.length() == 0 || windowIndex == null) return

        // The window's media item gives the source id, which selects the source whose emitter gets
        // the event.
        val source = exoPlayer.currentTimeline.getWindow(windowIndex, Timeline.Window())
            .mediaItem.getSourceId()
            .let { sourceProvider.getSource(it) }

        // if convertForSourceType fails, pass through the actual time
        val seconds = convertForSourceType(time, source) ?: time
        // Stored before the event conversion, so metadata that yields no source event still
        // supplies its time to onMetadata.
        lastValues[metadata.withoutPresentationTime()] = seconds

        val sourceMetadataEvent = metadata.toSourceMetadataEvent(seconds) ?: return

        source.eventEmitter.emit(sourceMetadataEvent)
    }

    override fun dispose() {
        scope.cancel()
    }

    fun clearValues() {
        lastValues.clear()
    }

    override fun onMetadata(exoMetadata: Metadata) {
        if (exoMetadata.length() == 0) return

        // A null conversion result means no player event is emitted.
        val playerMetadataEvent = exoMetadata.toPlayerMetadataEvent(exoMetadata.resolveStoredValue()) ?: return

        scope.launch {
            eventEmitter.emit(playerMetadataEvent)
        }

    }
}
