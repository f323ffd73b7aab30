/*
 * Watches this source's window changes and reports Widevine PSSH data found in the segments of its
 * HLS media playlist. Each non-null window update reads the HLS manifest from the player's current
 * timeline and passes it to processManifest, which emits one DrmDataParsed event for each scheme
 * data not seen before. The seen list lives as long as the service, so repeated playlist refreshes
 * do not re-emit; dispose cancels the scope, which stops the collection.
 */
package com.bitmovin.player.core.drm2

import com.bitmovin.media3.common.DrmInitData
import com.bitmovin.media3.exoplayer.hls.HlsManifest
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getHlsManifest
import com.bitmovin.player.core.store.SourceStore
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DefaultDrmService(
    private val sourceId: String,
    scopeProvider: ScopeProvider,
    store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
) : DrmService {

    private val scope = scopeProvider.createMainScope()
    private val seenDrmInitData = mutableListOf<DrmInitData.SchemeData>()

    init {
        store.getState().windowInformation.flow.filterNotNull()
            .onEach {
                // Runs on every window change. It does nothing while the current timeline
                // has no HLS manifest for this source.
                val hlsManifest = exoPlayer.currentTimeline.getHlsManifest(sourceId) ?: return@onEach
                processManifest(hlsManifest)
            }
            .launchIn(scope)
    }

    private fun processManifest(manifest: HlsManifest) {
        val segments = manifest.mediaPlaylist.segments

        // Flattens the scheme data of all segments, and segments without DRM init data add
        // nothing; for example, three segments where two carry the same entry yield one new item,
        // and a later refresh with the same playlist yields none.
        val drmInitData = buildList {
            segments.map { segmentPlaylist ->
                segmentPlaylist.drmInitData?.let {
                    SchemeDataUtil.getSchemeDatas(it, WidevineConfig.UUID)
                } ?: emptyList()
            }.forEach {
                addAll(it)
            }
        }.distinct().filter { !seenDrmInitData.contains(it) }

        drmInitData.forEach { data ->
            seenDrmInitData.add(data)
            data.data?.let {
                eventEmitter.emit(SourceEvent.DrmDataParsed(DrmData(it, DrmData.Type.PsshBox)))
            }
        }
    }

    override fun dispose() {
        scope.cancel()
    }
}
