package com.bitmovin.player.core.time

import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

// Interval between two current time updates while a provider is being polled
private const val CURRENT_TIME_UPDATE_LOOP_INTERVAL_MS = 25L

/**
 * A class responsible for reading the current time from either a local or a remote [PlaybackTimeProvider], depending on the
 * connection state, and keeping a central [PlayerStore] synchronized with it through [StoreActions.CurrentTimeUpdate].
 *
 * @param scopeProvider A [ScopeProvider] that provides a handle to a [CoroutineScope] that is used to launch the coroutines that keep
 * the [StoreActions.CurrentTimeUpdate] action up to date with the current time of the active time provider.
 * @param store The [PlayerStore] that receives the current time updates.
 * @param localPlaybackTimeProvider A [PlaybackTimeProvider] for local playback.
 * @param remotePlaybackTimeProvider An optional [PlaybackTimeProvider] for remote playback.
 */
internal class DefaultPlaybackTimeTranslator(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val localPlaybackTimeProvider: PlaybackTimeProvider,
    private val remotePlaybackTimeProvider: PlaybackTimeProvider?,
) : PlaybackTimeSync {

    /**
     * Cancelling this scope in dispose stops the state collector and both polling loops; nothing
     * restarts them afterwards.
     */
    private val scope = scopeProvider.createMainScope()
    private var connectedJob: Job? = null
    private var disconnectedJob: Job? = null

    init {
        // Setup a coroutine that will launch and cancel workers depending on the connection state
        scope.launch {
            // Each Connected or Disconnected emission starts polling the matching provider; any
            // other state leaves whichever loop is running untouched.
            store.connection.connectionState.flow.collect {
                when (it) {
                    ConnectionState.Connected -> {
                        // Cancels the loop started for the opposite state, so local and remote
                        // times are not dispatched side by side.
                        disconnectedJob?.cancel()
                        connectedJob = scope.launch {
                            continuouslyUpdateRemotePlaybackTime()
                        }
                    }
                    ConnectionState.Disconnected -> {
                        connectedJob?.cancel()
                        disconnectedJob = scope.launch {
                            continuouslyUpdateLocalPlaybackTime()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private suspend fun continuouslyUpdateLocalPlaybackTime() {
        // With a 25 ms delay this dispatches at most about 40 updates per second, fewer when
        // reading or dispatching takes time.
        while (coroutineContext.isActive) {
            store.dispatch(StoreActions.CurrentTimeUpdate(localPlaybackTimeProvider.getCurrentTime()))
            delay(CURRENT_TIME_UPDATE_LOOP_INTERVAL_MS)
        }
    }

    private suspend fun continuouslyUpdateRemotePlaybackTime() {
        while (coroutineContext.isActive) {
            // A remote provider is required whenever the state is Connected; with none, this
            // throws.
            val time = remotePlaybackTimeProvider!!.getCurrentTime()
            store.dispatch(StoreActions.CurrentTimeUpdate(time))
            delay(CURRENT_TIME_UPDATE_LOOP_INTERVAL_MS)
        }
    }

    override fun dispose() {
        scope.cancel()
    }

    override fun syncPlaybackTime() {
        // One-off read outside the polling cadence; states other than Connected and Disconnected
        // dispatch nothing.
        when (store.connection.connectionState.value) {
            ConnectionState.Connected -> store.dispatch(StoreActions.CurrentTimeUpdate(remotePlaybackTimeProvider!!.getCurrentTime()))
            ConnectionState.Disconnected -> store.dispatch(StoreActions.CurrentTimeUpdate(localPlaybackTimeProvider.getCurrentTime()))
            else -> {}
        }
    }
}
