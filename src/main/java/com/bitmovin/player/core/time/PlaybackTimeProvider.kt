package com.bitmovin.player.core.time

import com.bitmovin.player.base.internal.Disposable

/** Where one playback (local or remote) stands, in seconds. */
internal interface PlaybackTimeProvider {
    fun getCurrentTime(): Double
}

/** Keeps the store's current time in step with the playback that is running. */
internal interface PlaybackTimeSync : Disposable {
    /** Reads the current time once, outside the update loop. */
    fun syncPlaybackTime()
}
