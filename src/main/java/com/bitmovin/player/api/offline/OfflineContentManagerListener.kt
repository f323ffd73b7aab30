package com.bitmovin.player.api.offline

import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.source.SourceConfig

/** Told, on the main thread, what an offline content manager's source has and does. */
interface OfflineContentManagerListener {
    /** The options of the source with their states: asked for, or changed by a download or deletion. */
    fun onOptionsAvailable(sourceConfig: SourceConfig, options: OfflineContentOptions)

    /** The weighted progress (0 to 100) of the source's running downloads and deletions. */
    fun onProgress(sourceConfig: SourceConfig, progress: Float)

    fun onCompleted(sourceConfig: SourceConfig, options: OfflineContentOptions)

    fun onError(sourceConfig: SourceConfig, code: OfflineErrorCode, message: String?)

    fun onSuspended(sourceConfig: SourceConfig)

    fun onResumed(sourceConfig: SourceConfig)

    fun onDrmLicenseUpdated(sourceConfig: SourceConfig)
}
