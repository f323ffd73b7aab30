/*
 * Keeps the player's ordered list of sources and ties each one into the store, the event emitters
 * and a per-source subscription. initialize must run exactly once before addSource or
 * removeSource; it stores the PlaybackSessionComponent and appends the playlist's sources in
 * config order. Insertion validates the source, hooks its error listener, updates the list and the
 * store, creates and attaches its subscription, and then emits SourceAdded. Removal undoes these
 * steps in reverse, dispatches the store updates and releases the source. dispose removes every
 * remaining source.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.session.PlaybackSessionComponent
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.wiring.PlaylistSources

internal class DefaultSourceRegistry(
    private val eventEmitter: PlayerEventEmitter,
    private val store: PlayerStore,
    private val playlistConfig: PlaylistConfig,
) : SourceRegistry {

    /**
     * The list is always replaced with a new read-only list rather than mutated, so a list a
     * caller already holds does not change under it.
     */
    override var sources: List<InternalSource> = emptyList()
        private set
    /**
     * Keyed by source id, so removal can find the exact listener instance to detach from the
     * source's emitter.
     */
    private val errorListeners: MutableMap<String, (SourceEvent.Error) -> Unit> = mutableMapOf()
    private val sourceSubscriptions: MutableMap<String, SourceSubscription> = mutableMapOf()
    private lateinit var playbackSessionComponent: PlaybackSessionComponent

    private val isInitialized: Boolean
        get() = this::playbackSessionComponent.isInitialized

    // Errors of inactive sources are re-emitted on the player event emitter.
    private fun createErrorListener(source: InternalSource) = { event: SourceEvent.Error ->
        if (!source.isActive) {
            eventEmitter.emit(event)
        }
    }

    private fun registerErrorListener(source: InternalSource) {
        val listener = createErrorListener(source)
        errorListeners[source.id] = listener
        source.eventEmitter.on(SourceEvent.Error::class, listener)
    }

    private fun unregisterErrorListener(source: InternalSource) {
        errorListeners.remove(source.id)?.let { listener ->
            source.eventEmitter.off(listener)
        }
    }

    /**
     * Validation runs before any state changes. The index must lie in 0..sources.size, as List.add
     * requires.
     */
    private fun insertSource(source: InternalSource, index: Int, isInitialSource: Boolean) {
        if (!isInitialized) {
            throw IllegalStateException("Source registry is not initialized")
        }

        SourceValidator.validate(source)

        registerErrorListener(source)

        this.sources = sources.toMutableList().apply {
            add(index, source)
        }.toList()

        // Sources from the playlist config are inserted without a SourceAddedAction; only sources
        // added later are announced to the store this way.
        if (!isInitialSource) {
            store.dispatch(
                StoreActions.SourceAddedAction(source.id, index),
            )
        }

        // Each source gets a subscription built from the session component. It is registered as
        // the source's listener and kept by id so removeSource can dispose it.
        playbackSessionComponent.sourceComponentFactory()
            .create(source.id, source.eventEmitter)
            .sourceSubscription()
            .also { subscription ->
                source.addSourceListener(subscription)
                sourceSubscriptions[source.id] = subscription
            }

        // SourceAdded is emitted last, once the store, the list and the subscription are all in
        // place.
        eventEmitter.emit(PlayerEvent.SourceAdded(source, index))
    }

    override fun addSource(source: InternalSource, index: Int) = insertSource(source, index, false)

    override fun removeSource(source: InternalSource) {
        if (!isInitialized) {
            throw IllegalStateException("Source registry is not initialized")
        }

        // A source that is not registered is ignored, so removing it twice is a no-op.
        if (!sources.contains(source)) {
            return
        }

        unregisterErrorListener(source)

        sourceSubscriptions.remove(source.id)?.dispose()

        // These values are captured before the store update and release, so the events below
        // reflect the source as it was before removal.
        val wasSourceActive = source.isActive
        val sourceLoadingState = source.loadingState
        val removedSourceIndex = sources.indexOf(source)

        // The source is marked Unloaded in the store before its removal is dispatched and its
        // PlaybackSession dropped.
        store.dispatch(SourceStoreActions.SourceLoadingStateAction(source.id, LoadingState.Unloaded))
        store.dispatch(StoreActions.SourceRemovedAction(source.id))
        store.remove(PlaybackSession::class, source.id)

        sources = sources - source

        source.release()

        // Unloaded fires only if the source was not already unloaded. The same event goes to the
        // source's emitter and, if the source was active, to the player's emitter too.
        if (sourceLoadingState != LoadingState.Unloaded) {
            val unloadedEvent = SourceEvent.Unloaded()
            source.eventEmitter.emit(unloadedEvent)

            if (wasSourceActive) {
                eventEmitter.emit(unloadedEvent)
            }
        }

        // The index reported is the position the source held before removal.
        eventEmitter.emit(PlayerEvent.SourceRemoved(source, removedSourceIndex))
    }

    /**
     * A second call throws, because the playlist sources would otherwise be inserted again.
     */
    override fun initialize(playbackSessionComponent: PlaybackSessionComponent) {
        if (this.isInitialized) {
            throw IllegalStateException("Source registry is already initialized")
        }

        this.playbackSessionComponent = playbackSessionComponent

        // Each source is appended at the current size, which keeps the config order.
        PlaylistSources.fromConfig(playlistConfig).forEach { source ->
            insertSource(source, sources.size, true)
        }
    }

    override fun dispose() {
        // Iterates a snapshot, since removeSource replaces sources on each call.
        sources.toList().forEach { removeSource(it) }
    }
}
