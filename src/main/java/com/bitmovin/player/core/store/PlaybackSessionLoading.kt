package com.bitmovin.player.core.store

import com.bitmovin.player.api.source.LoadingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Runs [action] in [scope] once this source is loaded (at once if it already is). */
internal fun PlaybackSession.onLoaded(scope: CoroutineScope, action: () -> Unit) {
    scope.launch {
        loadingState.flow.first { it == LoadingState.Loaded }
        action()
    }
}
