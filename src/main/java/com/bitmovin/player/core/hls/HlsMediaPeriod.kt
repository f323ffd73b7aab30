/*
 * Extends the media3 HLS media period so that each sample stream wrapper loads its chunks through
 * a data source factory tagged with a data type that HlsDataTypeMapper derives from the wrapper's
 * track type. buildSampleStreamWrapper maps the track type, wraps the inherited dataSourceFactory
 * in DataTypeDataSourceFactory, builds an HlsChunkSource over that wrapper, and returns a
 * DrmAwareHlsChunkSource as the stream wrapper. Everything else is inherited, and the parent's
 * protected fields supply the remaining wiring.
 */
package com.bitmovin.player.core.hls

import android.net.Uri
import com.bitmovin.media3.common.DrmInitData
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.datasource.TransferListener
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.media3.exoplayer.hls.HlsChunkSource
import com.bitmovin.media3.exoplayer.hls.HlsDataSourceFactory
import com.bitmovin.media3.exoplayer.hls.HlsExtractorFactory
import com.bitmovin.media3.exoplayer.hls.HlsSampleStreamWrapper
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener
import com.bitmovin.media3.exoplayer.upstream.Allocator
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration

/**
 * Every constructor argument is passed to the media3 parent in the same order, and the subclass
 * keeps no state of its own.
 */
internal class HlsMediaPeriod(
    extractorFactory: HlsExtractorFactory,
    playlistTracker: HlsPlaylistTracker,
    dataSourceFactory: HlsDataSourceFactory,
    mediaTransferListener: TransferListener?,
    cmcdConfiguration: CmcdConfiguration?,
    drmSessionManager: DrmSessionManager,
    drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    eventDispatcher: MediaSourceEventListener.EventDispatcher,
    allocator: Allocator,
    compositeSequenceableLoaderFactory: CompositeSequenceableLoaderFactory,
    allowChunkless: Boolean,
    metadataType: Int,
    useSessionKeys: Boolean,
    playerId: PlayerId,
    timestampAdjusterInitializationTimeoutMs: Long,
) : com.bitmovin.media3.exoplayer.hls.HlsMediaPeriod(
    extractorFactory,
    playlistTracker,
    dataSourceFactory,
    mediaTransferListener,
    cmcdConfiguration,
    drmSessionManager,
    drmEventDispatcher,
    loadErrorHandlingPolicy,
    eventDispatcher,
    allocator,
    compositeSequenceableLoaderFactory,
    allowChunkless,
    metadataType,
    useSessionKeys,
    playerId,
    timestampAdjusterInitializationTimeoutMs,
) {

    /**
     * Overrides the parent's wrapper-building hook so that each wrapper gets its own
     * DataTypeDataSourceFactory. Only media-type requests are retagged, so loads of any other data
     * type keep their original type.
     */
    override fun buildSampleStreamWrapper(
        uid: String,
        trackType: Int,
        playlistUrls: Array<Uri>,
        playlistFormats: Array<Format>,
        muxedAudioFormat: Format?,
        muxedCaptionFormats: MutableList<Format>?,
        overridingDrmInitData: MutableMap<String, DrmInitData>,
        positionUs: Long,
    ): HlsSampleStreamWrapper {
        val mappedDataType = HlsDataTypeMapper.mapDataType(trackType)
        // The inherited factory is wrapped rather than replaced, so it stays shared and untouched
        // for the period's other wrappers.
        val dataSourceFactory = DataTypeDataSourceFactory(mappedDataType, this.dataSourceFactory)

        // Requests issued by this chunk source go through the wrapped factory, so its media loads
        // carry mappedDataType instead of C.DATA_TYPE_MEDIA.
        val chunkSource = HlsChunkSource(
            extractorFactory,
            playlistTracker,
            playlistUrls,
            playlistFormats,
            dataSourceFactory,
            mediaTransferListener,
            timestampAdjusterProvider,
            timestampAdjusterInitializationTimeoutMs,
            muxedCaptionFormats,
            playerId,
            null,
        )
        // The returned wrapper is given the chunk source built above together with the parent's
        // callback, allocator, DRM manager and dispatchers, so loading and DRM handling stay tied
        // to this period.
        return DrmAwareHlsChunkSource(
            uid,
            trackType,
            sampleStreamWrapperCallback,
            chunkSource,
            overridingDrmInitData,
            allocator,
            positionUs,
            muxedAudioFormat,
            drmSessionManager,
            drmEventDispatcher,
            loadErrorHandlingPolicy,
            eventDispatcher,
            metadataType,
        )
    }
}
