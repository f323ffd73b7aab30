package com.bitmovin.player.core.offline2

import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher

/** The app's listener for the download requirements that are (not) met. */
fun interface RequirementsStateListener {
    fun onRequirementsStateChanged(requirementsWatcher: RequirementsWatcher, notMetRequirements: Int)
}
