/*
 * Supplies the DRM session manager for one source. When the useDrmSessionForClearSources tweak is
 * on and the source has no DRM config, it looks for the source just before this one in the store's
 * source id list and reuses that source's session, emitting an info event. In every other case, or
 * when nothing can be reused, it asks the factory for a new session.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.drm2.DrmSessionFactory
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.PlayerStore

internal class ReusableDrmSessionProvider(
    private val sourceId: String,
    private val playerConfig: PlayerConfig,
    private val playbackSessionStore: PlayerStore,
    private val sourceProvider: SourceProvider,
    private val drmSessionManagerProvider: DrmSessionFactory,
    private val eventEmitter: SourceEventEmitter,
) : DrmSessionProvider {

    override fun getDrmSession() = sourceProvider.getSource(sourceId).let { source ->
        val reusedDrmSession = if (
            playerConfig.tweaksConfig.useDrmSessionForClearSources &&
            source.config.drmConfig == null
        ) {
            // Example: ids [a, b, c] with sourceId c give the pairs (a,b) and (b,c), which map to
            // null and b, so b is picked; if sourceId comes first or is absent, every pair maps to
            // null.
            playbackSessionStore.playbackState.sourceIds.value
                .zipWithNext { previousId, currentId ->
                    // The source directly preceding this one in the playlist
                    previousId.takeIf {
                        currentId == sourceId
                    }
                }
                .firstNotNullOfOrNull { it }
                ?.let { previousSourceId ->
                    sourceProvider.getSource(previousSourceId).drmSessionProvider?.getDrmSession()
                }
        } else null

        reusedDrmSession?.let {
            eventEmitter.emit(
                SourceEvent.Info("Reusing DRM session from previous source for current clear source."),
            )
        }

        reusedDrmSession
            ?: drmSessionManagerProvider.create(source)
    }

    /**
     * The media item is ignored; each call goes through getDrmSession.
     */
    override fun get(mediaItem: MediaItem): DrmSessionManager = getDrmSession()
}
