package com.bitmovin.player.core.offline

import com.bitmovin.media3.common.StreamKey

/** A stream key that also tells the track type (C.TRACK_TYPE_*) of its stream. */
internal class OfflineStreamKey(periodIndex: Int, groupIndex: Int, streamIndex: Int, val trackType: Int) :
    StreamKey(periodIndex, groupIndex, streamIndex)
