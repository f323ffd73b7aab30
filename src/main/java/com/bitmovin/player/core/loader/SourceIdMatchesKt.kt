/*
 * Compares the playlist or source part of a combined id, chosen by the kind of the MediaSourceId,
 * with that MediaSourceId. Null gives false.
 */
@file:JvmName("SourceIdMatchesKt")

package com.bitmovin.player.core.loader

internal fun CombinedPeriodId.matchesId(mediaSourceId: MediaSourceId?): Boolean {
    val id = when (mediaSourceId) {
        is MediaSourceId.Playlist -> playlist
        is MediaSourceId.Source -> source
        else -> return false
    }

    return id == mediaSourceId
}
