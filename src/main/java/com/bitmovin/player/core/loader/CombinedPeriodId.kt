package com.bitmovin.player.core.loader

/**
 * Identifies a media period by the combination of its source id and playlist id.
 */
internal data class CombinedPeriodId(
    val source: MediaSourceId.Source,
    val playlist: MediaSourceId.Playlist,
) {
    companion object {
        /**
         * Takes the playlist uid first and the source uid second, the reverse of the constructor's
         * order.
         */
        fun create(playlistUid: Any, sourceUid: Any) =
            CombinedPeriodId(
                source = MediaSourceId.Source(sourceUid),
                playlist = MediaSourceId.Playlist(playlistUid),
            )
    }
}
