package com.bitmovin.player.core.store

/**
 * The [PlayerStore] as the parts of source [sourceId] see it: [getState] is that source's
 * [PlaybackSession]; [dispatch] changes the store.
 */
internal class SourceStore(val playerStore: PlayerStore, private val sourceId: String) {
    fun getState(): PlaybackSession = playerStore.get(PlaybackSession::class, sourceId)

    fun dispatch(action: StoreActions) = playerStore.dispatch(action)

    val bitmovinSources get() = playerStore.bitmovinSources
}
