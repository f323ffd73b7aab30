package com.bitmovin.player.offline.service

import com.bitmovin.media3.exoplayer.scheduler.Requirements

/** The background download service's settings that the download managers read. */
object BitmovinDownloadService {
    /** Downloads wait for a network. */
    @JvmField
    val DEFAULT_REQUIREMENTS = Requirements(Requirements.NETWORK)
}
