package com.bitmovin.player.core.abr

import com.bitmovin.media3.common.TrackGroup

/**
 * Track group and the specific track reference by index within that group
 */
internal data class TrackIdentifier(val trackGroup: TrackGroup, val trackIndex: Int)
