package com.bitmovin.player.core.store

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.SeekEvent

/**
 * The changes that [PlayerStore.dispatch] applies to the playback state.
 */
internal sealed interface StoreActions {
    /** A seek or time shift started ([SeekEvent.Idle] once it is over). */
    data class SeekAction(val seekEvent: SeekEvent) : StoreActions

    /** The source [sourceId] was added to the playlist at [index]. */
    data class SourceAddedAction(val sourceId: String, val index: Int) : StoreActions

    /**
     * The first prepared period of source [sourceId] is [periodId]: the source's own period uid and
     * its uid in the engine's playlist, the key under which the period's tracks are kept.
     */
    data class SourceAdded(val sourceId: String, val periodId: CombinedPeriodId) : StoreActions

    /** Playback jumped into the period of media source [mediaSourceId] of source [sourceId]. */
    data class DiscontinuityAction(val sourceId: String, val mediaSourceId: MediaSourceId) : StoreActions

    /** The source [sourceId] left the playlist. */
    data class SourceRemovedAction(val sourceId: String) : StoreActions

    /** The playback time is now [time] seconds. */
    data class CurrentTimeUpdate(val time: Double) : StoreActions

    /** Playback moved to a remote receiver or back to this device. */
    data class ConnectionStateChanged(val state: ConnectionState) : StoreActions

    /**
     * The audio of period [combinedPeriodId] of source [sourceId] goes back to the engine's quality
     * choice: its selection keeps [isAuto] and prefers [preferredAudioQuality], or nothing ("auto")
     * when [isPreferenceChanged] (the caller asked for "auto"); the quality is no longer the track's own.
     */
    data class AudioQualityChangedAction(
        val sourceId: String,
        val combinedPeriodId: CombinedPeriodId,
        val isAuto: Boolean,
        val preferredAudioQuality: AudioQuality,
        val isPreferenceChanged: Boolean,
    ) : StoreActions

    /** Playback is now in [state]. */
    data class PlaybackStateChanged(val state: PlaybackState) : StoreActions
}
