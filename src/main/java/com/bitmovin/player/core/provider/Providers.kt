package com.bitmovin.player.core.provider

import android.content.Context
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher

/** Whether the app paused all offline downloads. */
interface BitmovinLicenseProvider {
    val isPaused: Boolean
}

/** The requirements that offline downloads wait for, shared by all download managers. */
interface BitmovinRequirementsProvider {
    val requirements: Requirements

    fun createRequirementsWatcher(
        context: Context,
        requirementsWatcherListener: RequirementsWatcher.Listener,
    ): RequirementsWatcher

    fun updateRequirements(requirements: Requirements, context: Context)
}
