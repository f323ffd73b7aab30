package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Format

/**
 * The tracks that play: the VR session and playback controller read the playing video's format.
 */
internal interface TrackProvider {
    /** The format of the video that plays; null while none does. */
    val videoFormat: Format?
}
