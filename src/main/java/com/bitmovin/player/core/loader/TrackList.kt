/*
 * Copies a track group's formats into a list in index order.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup

internal fun TrackGroup.toTrackList(): List<Format> {
    return List(length) { index -> getFormat(index) }
}
