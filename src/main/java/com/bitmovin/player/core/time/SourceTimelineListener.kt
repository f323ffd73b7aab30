package com.bitmovin.player.core.time

import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.findWindow
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions

/**
 * A class responsible for listening and converting [Timeline] updates to [WindowInformation] and dispatching it to the [store].
 *
 * @param sourceId The identifier of the source.
 * @param store The [SourceStore] for the source.
 * @param exoPlayer The [ExoPlayerAdapter] for the source.
 */
internal class SourceTimelineListener(
    private val sourceId: String,
    private val store: SourceStore,
    private val exoPlayer: ExoPlayerAdapter,
) : Disposable, Player.Listener {

    init {
        // Registered on construction, so dispose must run for the adapter to drop this listener.
        exoPlayer.addListener(this)
    }

    override fun dispose() {
        exoPlayer.removeListener(this)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // When no clipping window is set, the window information is dispatched without conversion.
        val clippingConfiguration = store.getState().window.value
        // Placeholder windows, a missing window or a null factory result send no WindowChanged
        // action.
        timeline.findWindow(sourceId)
            ?.takeUnless { it.isPlaceholder }
            ?.let { window ->
                WindowInformationFactory.create(window)?.let {
                    store.dispatch(
                        SourceStoreActions.WindowChanged(
                            sourceId,
                            clippingConfiguration?.let { clippingConfiguration ->
                                it.convert(clippingConfiguration.startTime, clippingConfiguration.duration)
                            } ?: it,
                        ),
                    )
                }
            }
    }
}
