package com.bitmovin.player.core.store

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.core.audio2.AudioQualityDefaults
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.media.AudioTrackSelection
import com.bitmovin.player.core.time.ClippingWindow
import com.bitmovin.player.core.time.WindowInformation
import com.bitmovin.player.core.video.VideoQualityDefaults
import kotlinx.coroutines.flow.filterNotNull

/**
 * The state of one source's playback: its window and, while it is live, its live edge (null
 * until the timeline is known), its loading state, and the qualities of its periods: those
 * available (audio per track), the selected audio track and the qualities being downloaded;
 * its subtitle tracks: those of the whole source (the side-loaded ones), those of each period, the
 * ones a remote receiver reports, and the track selected here and on the receiver.
 */
internal class PlaybackSession(val sourceId: String) {
    val windowInformation = StoreValue<WindowInformation?>(null)
    val liveEdgeState = StoreValue<WindowInformation?>(null)
    /** The part of the window that is played (null: all of it). */
    val window = StoreValue<ClippingWindow?>(null)
    val loadingState = StoreValue(LoadingState.Unloaded)
    val availableAudioQualities = StoreValue(emptyMap<CombinedPeriodId, Map<AudioTrack, List<AudioQuality>>>())
    val selectedAudio = StoreValue(emptyMap<CombinedPeriodId, AudioTrackSelection>())
    val availableVideoQualities = StoreValue(emptyMap<CombinedPeriodId, List<VideoQuality>>())
    val audioDownloadQuality = StoreValue<AudioQuality?>(null)
    val videoDownloadQuality = StoreValue<VideoQuality?>(null)
    /** The media source of the period whose tracks are current (null until one is known). */
    val trackGroupPeriodId = StoreValue<MediaSourceId?>(null)
    val localSubtitleTracks = StoreValue(emptyList<SubtitleTrack>())
    val remoteSubtitleTracksByPeriod = StoreValue(emptyMap<CombinedPeriodId, List<SubtitleTrack>>())
    val remoteSubtitleTracks = StoreValue(emptyList<SubtitleTrack>())
    val localSubtitleTrack = StoreValue<SubtitleTrack?>(null)
    val remoteAudioTracks = StoreValue(emptyList<AudioTrack>())
    val remoteAudioTrack = StoreValue<AudioTrack?>(null)
    /** The qualities selected by the caller ("auto" by default). */
    val audioQuality = StoreValue(AudioQualityDefaults.AUTO)
    val videoQuality = StoreValue(VideoQualityDefaults.AUTO)
    val remoteSubtitleTrack = StoreValue<SubtitleTrack?>(null)
    /** The audio quality the engine plays (null: none known). */
    val playbackAudioQuality = StoreValue<AudioQuality?>(null)

    /** Calls [action] with each window of this source, starting with the current one. */
    suspend fun collectWindowInformation(action: suspend (WindowInformation) -> Unit) {
        windowInformation.flow.filterNotNull().collect { action(it) }
    }
}

/**
 * The subtitle tracks this source offers here: the source's own, then those of the period whose
 * tracks are current.
 */
internal fun PlaybackSession.subtitleTracks(): List<SubtitleTrack> {
    val byPeriod = remoteSubtitleTracksByPeriod.value
    return localSubtitleTracks.value + (byPeriod[currentPeriodKey(byPeriod)] ?: emptyList())
}

/** The key of the period whose tracks are current among [map]'s keys (null: none). */
internal fun <V> PlaybackSession.currentPeriodKey(map: Map<CombinedPeriodId, V>): CombinedPeriodId? =
    map.keys.firstOrNull { it.matchesId(trackGroupPeriodId.value) }

/** The audio tracks of the period whose tracks are current (null: none known). */
internal val PlaybackSession.availableAudioTracks: List<AudioTrack>?
    get() = availableAudioQualities.value.let { it[currentPeriodKey(it)] }?.keys?.toList()
