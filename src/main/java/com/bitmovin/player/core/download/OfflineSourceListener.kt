/*
 * Callbacks for an offline download's progress, completion, stop, resume and suspension, and for
 * errors with their code, message and exception.
 */
package com.bitmovin.player.core.download

import com.bitmovin.player.api.deficiency.OfflineErrorCode

/** What an offline source tells its manager. */
internal interface OfflineSourceListener {
    fun onProgress(progress: Float)

    fun onCompleted()

    fun onStopped()

    fun onResumed()

    fun onSuspended()

    fun onError(code: OfflineErrorCode, message: String?, exception: Exception?)
}
