package com.bitmovin.player.core.download2

/** Told when a manual pause or resume of a content's downloads took effect. */
interface OfflineStateListener {
    fun onResumed()

    fun onSuspended()
}
