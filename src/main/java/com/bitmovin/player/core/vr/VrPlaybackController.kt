package com.bitmovin.player.core.vr

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.track.TrackProvider

/**
 * Follows the playback of a VR source for its [renderer]: when playback starts the renderer gets the size of the
 * playing video ([trackProvider]'s format, where known), and each size change of the video after that.
 */
internal class VrPlaybackController(
    private val eventEmitter: PlayerEventEmitter,
    private val trackProvider: TrackProvider,
    private val renderer: VrRendererWrapper,
) : Disposable {
    private val onPlaying: (PlayerEvent.Playing) -> Unit = {
        trackProvider.videoFormat?.takeIf { it.width > 0 && it.height > 0 }?.let { renderer.setVideoSize(it.width, it.height) }
    }
    private val onVideoSizeChanged: (PlayerEvent.VideoSizeChanged) -> Unit = { renderer.setVideoSize(it.width, it.height) }

    init {
        eventEmitter.on(PlayerEvent.Playing::class, onPlaying)
        eventEmitter.on(PlayerEvent.VideoSizeChanged::class, onVideoSizeChanged)
    }

    override fun dispose() {
        eventEmitter.off(onPlaying)
        eventEmitter.off(onVideoSizeChanged)
    }
}
