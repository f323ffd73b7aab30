/*
 * Makes starting and stopping the requirements watcher idempotent. A repeated start only reports
 * the requirements that are not met, without starting again, and stop only acts on a watcher that
 * was started.
 */
package com.bitmovin.player.core.download3

import android.content.Context
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher

class DownloadRequirementsWatcher(
    context: Context,
    listener: RequirementsWatcher.Listener,
    requirements: Requirements,
) : RequirementsWatcher(context, listener, requirements) {
    private var started = false

    override fun start(): Int {
        synchronized(this) {
            // Already watching: only report the requirements that are currently not met
            if (started) {
                return requirements.getNotMetRequirements(context)
            }
            // The flag is set under the lock before super.start(), so a concurrent second start
            // takes the early return.
            started = true
        }
        return super.start()
    }

    override fun stop() {
        synchronized(this) {
            if (!started) {
                return
            }
            started = false
        }
        super.stop()
    }
}
