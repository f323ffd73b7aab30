/*
 * Wraps a period uid as a Playlist id when it is an android Pair, otherwise as a Source id, for
 * matching against combined period ids.
 */
package com.bitmovin.player.core.loader

import android.util.Pair

internal sealed class MediaSourceId {
    companion object {
        fun fromUid(uid: Any): MediaSourceId {
            return when (uid) {
                is Pair<*, *> -> Playlist(uid)
                else -> Source(uid)
            }
        }
    }

    data class Source(val uid: Any) : MediaSourceId()
    data class Playlist(val uid: Any) : MediaSourceId()
}
