package com.bitmovin.player.core.store

import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.time.WindowInformation
import kotlinx.coroutines.flow.filterNotNull

/**
 * The state of one source's playback: its window and, while it is live, its live edge (null
 * until the timeline is known).
 */
internal class PlaybackSession(val sourceId: String) {
    val windowInformation = StoreValue<WindowInformation?>(null)
    val liveEdgeState = StoreValue<WindowInformation?>(null)
    val loadingState = StoreValue(LoadingState.Unloaded)

    /** Calls [action] with each window of this source, starting with the current one. */
    suspend fun collectWindowInformation(action: suspend (WindowInformation) -> Unit) {
        windowInformation.flow.filterNotNull().collect { action(it) }
    }
}
