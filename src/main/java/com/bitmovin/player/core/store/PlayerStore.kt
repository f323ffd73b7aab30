/*
 * Holds the player's state and routes every change to it through dispatch. Player-wide values live
 * in three groups: playback, connection and prepared sources. Values of one source live in a
 * PlaybackSession, which get makes on first use. Each action sets the StoreValue it names.
 * Per-period maps are updated by adding or replacing the entry for one period, so entries for
 * other periods stay. Audio selection and subtitle actions pick their period through
 * trackGroupPeriodId, which SourceAdded sets first and DiscontinuityAction moves.
 */
package com.bitmovin.player.core.store

import com.bitmovin.player.core.audio2.AudioQualityDefaults
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.media.AudioTrackSelection
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.time.LiveEdgeState
import kotlin.reflect.KClass

/**
 * The playback state of the player; it changes only through [dispatch].
 */
internal class PlayerStore {
    val playbackState = PlaybackStateValues()
    val connection = ConnectionValues()
    val bitmovinSources = BitmovinSourceValues()
    /**
     * Sessions keyed by source id, read and changed only inside synchronized(sessions). After
     * remove, a later get makes a fresh session with default values.
     */
    private val sessions = mutableMapOf<String, PlaybackSession>()

    /** The session of source [id], made on first use. */
    fun <T : Any> get(type: KClass<T>, id: String): T = type.java.cast(synchronized(sessions) {
        // PlaybackSession is the only per-source type, so asking for any other type throws
        // IllegalStateException.
        check(type == PlaybackSession::class) { "No per-source store of type $type" }
        sessions.getOrPut(id) { PlaybackSession(id) }
    })

    /**
     * Any other type is ignored rather than rejected, unlike get.
     */
    fun <T : Any> remove(type: KClass<T>, id: String) {
        synchronized(sessions) { if (type == PlaybackSession::class) sessions.remove(id) }
    }

    /**
     * The branches use inline run and with, so a bare return inside them leaves dispatch itself
     * and the rest of that branch is skipped.
     */
    fun dispatch(action: StoreActions) {
        val state = playbackState
        when (action) {
            is StoreActions.SeekAction -> state.seekState.set(action.seekEvent)
            is StoreActions.CurrentTimeUpdate -> state.currentTime.set(action.time)
            is StoreActions.PlaybackStateChanged -> state.state.set(action.state)
            is StoreActions.ConnectionStateChanged -> connection.connectionState.set(action.state)
            is SourceStoreActions.SourceLoadingStateAction ->
                get(PlaybackSession::class, action.sourceId).loadingState.set(action.loadingState)
            is SourceStoreActions.AudioDownloadQualityAction ->
                get(PlaybackSession::class, action.sourceId).audioDownloadQuality.set(action.audioQuality)
            is SourceStoreActions.VideoDownloadQualityAction ->
                get(PlaybackSession::class, action.sourceId).videoDownloadQuality.set(action.videoQuality)
            is SourceStoreActions.SubtitleTracksChangedAction ->
                get(PlaybackSession::class, action.sourceId).localSubtitleTracks.set(action.tracks)
            is SourceStoreActions.PeriodSubtitleTracksChangedAction -> get(PlaybackSession::class, action.sourceId).run {
                // Adds or replaces this period's tracks and keeps the entries of other periods.
                remoteSubtitleTracksByPeriod.set(remoteSubtitleTracksByPeriod.value + (action.periodId to action.tracks))
            }
            is SourceStoreActions.ForcedSubtitleSelectedAction ->
                get(PlaybackSession::class, action.sourceId).localSubtitleTrack.set(action.track)
            is SourceStoreActions.RemoteSubtitleSelectedAction ->
                get(PlaybackSession::class, action.sourceId).remoteSubtitleTrack.set(action.track)
            is SourceStoreActions.AudioQualitySelectedAction -> get(PlaybackSession::class, action.sourceId).run {
                audioQuality.set(action.audioQuality)
                // The current period's selection prefers a quality asked for; going back to "auto" is the AutoPreferredAudioQualityProcessor's.
                val period = currentPeriodKey(selectedAudio.value)
                // With no current period, only the caller's choice in audioQuality changes. AUTO
                // leaves the period's preferred quality as it is.
                if (period == null || action.audioQuality == AudioQualityDefaults.AUTO) return
                // getValue cannot fail here: period was found among the keys of this same map.
                selectedAudio.set(selectedAudio.value + (period to selectedAudio.value.getValue(period).copy(preferredAudioQuality = action.audioQuality)))
            }
            is SourceStoreActions.VideoQualitySelectedAction ->
                get(PlaybackSession::class, action.sourceId).videoQuality.set(action.videoQuality)
            is SourceStoreActions.AvailableSubtitles ->
                get(PlaybackSession::class, action.sourceId).remoteSubtitleTracks.set(action.tracks)
            is SourceStoreActions.AvailableAudio ->
                get(PlaybackSession::class, action.sourceId).remoteAudioTracks.set(action.tracks)
            is SourceStoreActions.RemoteAudioTrackSelectedAction ->
                get(PlaybackSession::class, action.sourceId).remoteAudioTrack.set(action.audioTrack)
            is SourceStoreActions.AudioTrackSelectedAction -> get(PlaybackSession::class, action.sourceId).run {
                // The selection is the current period's; without one known, there is nothing to select in.
                val period = currentPeriodKey(availableAudioQualities.value) ?: return
                // The first track chosen for a period starts from a new selection. Otherwise only
                // the track and isAuto change, and the preferred quality is kept.
                val selection = selectedAudio.value[period] ?: AudioTrackSelection(null)
                selectedAudio.set(selectedAudio.value + (period to selection.copy(audioTrack = action.audioTrack, isAuto = false)))
            }
            is SourceStoreActions.PeriodAudioTracksChangedAction -> get(PlaybackSession::class, action.sourceId).run {
                availableAudioQualities.set(availableAudioQualities.value + (action.periodId to action.audioQualities))
            }
            is SourceStoreActions.PeriodVideoQualitiesChangedAction -> get(PlaybackSession::class, action.sourceId).run {
                availableVideoQualities.set(availableVideoQualities.value + (action.periodId to action.videoQualities))
            }
            is SourceStoreActions.AudioQualityChangedAction -> get(PlaybackSession::class, action.sourceId).run {
                // Unlike the branches above, this uses the action's own period, not the current
                // one, and it also records the quality the engine plays.
                val selection = selectedAudio.value[action.periodId] ?: AudioTrackSelection(null)
                selectedAudio.set(selectedAudio.value + (action.periodId to selection.copy(audioTrack = action.audioTrack)))
                playbackAudioQuality.set(action.audioQuality)
            }
            is StoreActions.AudioQualityChangedAction -> get(PlaybackSession::class, action.sourceId).run {
                // A period with no selection yet is left unchanged.
                val selection = selectedAudio.value[action.combinedPeriodId] ?: return
                // When the preference changed, the preferred quality goes back to AUTO instead of
                // the action's value.
                val preferred = if (action.isPreferenceChanged) AudioQualityDefaults.AUTO else action.preferredAudioQuality
                selectedAudio.set(
                    selectedAudio.value + (action.combinedPeriodId to selection.copy(
                        isAuto = action.isAuto, preferredAudioQuality = preferred, isCombinedAudioQualitySelected = false,
                    )),
                )
            }
            is SourceStoreActions.WindowChanged -> with(get(PlaybackSession::class, action.sourceId)) {
                // A live state counts how far the window start has moved since the session's first live state.
                val previous = liveEdgeState.value as? LiveEdgeState
                val window = (action.windowInformation as? LiveEdgeState)?.let {
                    // windowStartShift adds up across live updates. For example, the first live
                    // state gets 0. A start moving from 100 to 106 gives 6, and then from 106 to
                    // 110 gives 4 + 6 = 10. A non-live window clears liveEdgeState, so the next
                    // live state starts again at 0.
                    it.copy(windowStartShift = previous?.let { p -> it.windowStart() - p.windowStart() + p.windowStartShift } ?: 0)
                } ?: action.windowInformation
                windowInformation.set(window)
                liveEdgeState.set(window as? LiveEdgeState)
            }
            is StoreActions.SourceAddedAction -> {
                // Inserts at the action's index, shifting later ids. An index beyond the list's
                // size throws IndexOutOfBoundsException.
                state.sourceIds.set(state.sourceIds.value.toMutableList().apply { add(action.index, action.sourceId) })
                // The first source added becomes the active one.
                if (state.activeSourceId.value.isEmpty()) state.activeSourceId.set(action.sourceId)
            }
            is StoreActions.SourceAdded -> {
                // Adds the period or replaces it when the same combined period id comes again.
                bitmovinSources.sources.set(bitmovinSources.sources.value + (action.periodId to action.sourceId))
                // The first prepared period plays first: it is the current one until a discontinuity says otherwise.
                get(PlaybackSession::class, action.sourceId).trackGroupPeriodId.run { if (value == null) set(action.periodId.source) }
            }
            is StoreActions.DiscontinuityAction ->
                get(PlaybackSession::class, action.sourceId).trackGroupPeriodId.set(action.mediaSourceId)
            is StoreActions.SourceRemovedAction -> {
                // List minus drops only the first occurrence of the id.
                state.sourceIds.set(state.sourceIds.value - action.sourceId)
                // Removing the active source makes the first remaining one active ("" when none is left).
                if (state.activeSourceId.value == action.sourceId) {
                    // sourceIds is already updated at this point, so this picks the first of the
                    // remaining sources.
                    state.activeSourceId.set(state.sourceIds.value.firstOrNull() ?: "")
                }
            }
        }
    }
}

/**
 * [activeSourceId] is "" while the playlist is empty; [currentTime] is in seconds.
 */
internal class PlaybackStateValues {
    /**
     * Set by SourceAddedAction and SourceRemovedAction. PlaybackStateFlow.collectLatest skips "".
     */
    val activeSourceId = StoreValue("")
    val sourceIds = StoreValue(emptyList<String>())
    /**
     * Set only by CurrentTimeUpdate. PlaybackStateFlow stamps Play and Paused events with it.
     */
    val currentTime = StoreValue(0.0)
    /**
     * Read by emitPlaybackState to decide whether Play or Paused is emitted at all.
     */
    val state = StoreValue(PlaybackState.Initial)
    /**
     * Holds the last SeekAction's event, and Idle until one arrives.
     */
    val seekState = StoreValue<SeekEvent>(SeekEvent.Idle)
}

/**
 * Whether playback runs on a remote receiver.
 */
internal class ConnectionValues {
    /**
     * Changed only by ConnectionStateChanged.
     */
    val connectionState = StoreValue(ConnectionState.Disconnected)
}

/**
 * The sources whose periods the engine prepared: each source's id under its source and playlist
 * period ids.
 */
internal class BitmovinSourceValues {
    /**
     * Filled by SourceAdded. Nothing in dispatch removes entries, not even SourceRemovedAction.
     */
    val sources = StoreValue(emptyMap<CombinedPeriodId, String>())
}
