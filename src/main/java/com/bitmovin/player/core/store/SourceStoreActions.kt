package com.bitmovin.player.core.store

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.time.WindowInformation

/** The changes that [PlayerStore.dispatch] applies to the state of one source. */
internal sealed interface SourceStoreActions : StoreActions {
    /** The source [sourceId] is now in [loadingState]. */
    data class SourceLoadingStateAction(val sourceId: String, val loadingState: LoadingState) : SourceStoreActions

    /** The source [sourceId] now downloads audio in [audioQuality] (null: not one of its qualities). */
    data class AudioDownloadQualityAction(val sourceId: String, val audioQuality: AudioQuality?) : SourceStoreActions

    /** The source [sourceId] now downloads video in [videoQuality] (null: not one of its qualities). */
    data class VideoDownloadQualityAction(val sourceId: String, val videoQuality: VideoQuality?) : SourceStoreActions

    /** The engine's window of source [sourceId] is now [windowInformation]. */
    data class WindowChanged(val sourceId: String, val windowInformation: WindowInformation) : SourceStoreActions
}
