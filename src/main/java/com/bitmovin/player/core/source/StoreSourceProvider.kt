package com.bitmovin.player.core.source

import com.bitmovin.player.core.store.PlayerStore

internal class StoreSourceProvider(
    private val store: PlayerStore,
    private val sourceRegistry: SourceRegistry,
) : SourceProvider {

    /**
     * Null when the current source id matches no registered source.
     */
    override fun getCurrentSource(): InternalSource? =
        findSource(store.playbackState.activeSourceId.value)

    override fun requireCurrentSource(): InternalSource =
        getCurrentSource() ?: throw IllegalStateException("There is no active source")

    /**
     * Finds the source and throws [NoSuchElementException] when it's not found.
     * */
    override fun getSource(id: String): InternalSource = sourceRegistry.sources.first { it.id == id }

    /**
     * Tries to find the source. If it does not exist, null is returned.
     * */
    override fun findSource(id: String): InternalSource? = sourceRegistry.sources.find { it.id == id }

    /**
     * Order follows the store's sourceIds; an id with no registered source makes getSource throw
     * NoSuchElementException.
     */
    override fun getSources(): List<InternalSource> = store.playbackState
        .sourceIds
        .value
        .map { getSource(it) }
}
