/*
 * Maps stream keys, converted by TrackKeyUtils.toTrackKey, to offline-option entry states in a
 * concurrent map. NotDownloaded is represented by the absence of an entry.
 */
package com.bitmovin.player.core.download

import com.bitmovin.media3.common.StreamKey
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores the download states of offline options
 */
open class OfflineOptionStateStore {
    private val entryStates = ConcurrentHashMap<OfflineOptionKey, OfflineOptionEntryState>()

    open fun clear() {
        entryStates.clear()
    }

    fun getState(key: StreamKey): OfflineOptionEntryState {
        val offlineOptionKey = TrackKeyUtils.toTrackKey(key)
        // A key that was never set, or was cleared, reads as NotDownloaded.
        return entryStates[offlineOptionKey] ?: OfflineOptionEntryState.NotDownloaded
    }

    fun setState(
        key: StreamKey,
        value: OfflineOptionEntryState,
    ) {
        val offlineOptionKey = TrackKeyUtils.toTrackKey(key)
        // Storing NotDownloaded removes the entry, so the map holds only the other states while
        // getState still reports NotDownloaded.
        if (value == OfflineOptionEntryState.NotDownloaded) {
            entryStates.remove(offlineOptionKey)
        } else {
            entryStates[offlineOptionKey] = value
        }
    }
}
