package com.bitmovin.player.core.store

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.media.AudioTrackSelection
import com.bitmovin.player.core.time.ClippingWindow
import com.bitmovin.player.core.time.WindowInformation
import kotlinx.coroutines.flow.filterNotNull

/**
 * The state of one source's playback: its window and, while it is live, its live edge (null
 * until the timeline is known), its loading state, and the qualities of its periods: those
 * available (audio per track id), the selected audio track and the qualities being downloaded.
 */
internal class PlaybackSession(val sourceId: String) {
    val windowInformation = StoreValue<WindowInformation?>(null)
    val liveEdgeState = StoreValue<WindowInformation?>(null)
    /** The part of the window that is played (null: all of it). */
    val window = StoreValue<ClippingWindow?>(null)
    val loadingState = StoreValue(LoadingState.Unloaded)
    val availableAudioQualities = StoreValue(emptyMap<CombinedPeriodId, Map<String, List<AudioQuality>>>())
    val selectedAudio = StoreValue(emptyMap<CombinedPeriodId, AudioTrackSelection>())
    val availableVideoQualities = StoreValue(emptyMap<CombinedPeriodId, List<VideoQuality>>())
    val audioDownloadQuality = StoreValue<AudioQuality?>(null)
    val videoDownloadQuality = StoreValue<VideoQuality?>(null)

    /** Calls [action] with each window of this source, starting with the current one. */
    suspend fun collectWindowInformation(action: suspend (WindowInformation) -> Unit) {
        windowInformation.flow.filterNotNull().collect { action(it) }
    }
}
