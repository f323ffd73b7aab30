package com.bitmovin.player.core.store

import com.bitmovin.player.api.source.LoadingState

/** The changes that [PlayerStore.dispatch] applies to the state of one source. */
internal sealed interface SourceStoreActions : StoreActions {
    /** The source [sourceId] is now in [loadingState]. */
    data class SourceLoadingStateAction(val sourceId: String, val loadingState: LoadingState) : SourceStoreActions
}
