package com.bitmovin.player.core.sources

import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.dash.DashMediaSource
import com.bitmovin.media3.exoplayer.dash.DefaultDashChunkSource
import com.bitmovin.player.core.dash.DashMediaSourceWithUtcTiming
import com.bitmovin.player.core.dash2.OffsetDashManifestParser
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.hls.HlsMediaPeriod
import com.bitmovin.player.core.hls.HlsRequestTypeDataSourceFactory
import com.bitmovin.player.core.hls.SniffingExtractorFactory
import com.bitmovin.media3.exoplayer.hls.HlsMediaSource
import com.bitmovin.media3.exoplayer.smoothstreaming.SsMediaSource
import com.bitmovin.media3.exoplayer.source.ProgressiveMediaSource
import com.bitmovin.player.core.loader.ProgressiveSource

/**
 * The engine's media source factories, all loading through [dataSourceFactory] and giving their
 * sources the DRM session managers of the source's dependencies; DASH gets the library's own
 * [DashMediaSourceWithUtcTiming] (parsing its manifest with [OffsetDashManifestParser], whose
 * warnings go to [warningCallback]), HLS typed requests ([HlsRequestTypeDataSourceFactory]), the
 * library's own periods ([HlsMediaPeriod]) and sniffing order ([SniffingExtractorFactory]: no fMP4
 * flags of its own to OR in, its own sniffing on, the two values that nothing configures),
 * progressive files its own [ProgressiveSource]. Where the source's [SourceComponent] is given,
 * the DASH factory takes its parts from it: the chunk source factory, the UTC timing override and
 * the loader factory that joins each period's loaders.
 */
internal class EngineMediaSourceFactoryProvider(
    private val dataSourceFactory: DataSource.Factory,
    private val warningCallback: WarningCallback = WarningCallback { _, _ -> },
    private val sourceComponent: SourceComponent? = null,
) : MediaSourceFactoryProvider {
    override fun createDashFactory(sourceDependencies: SourceDependencies): DashMediaSource.Factory =
        DashMediaSourceWithUtcTiming.Factory(
            sourceComponent?.dashChunkSourceFactory ?: DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory,
        ).apply {
            sourceComponent?.let {
                setUtcTimingOverride(it.utcTimingOverride)
                setCompositeSequenceableLoaderFactory(it.compositeLoaderFactory)
            }
        }
            .setManifestParser(OffsetDashManifestParser(warningCallback))
            .setDrmSessionManagerProvider(sourceDependencies.drmSessionManagerProvider)

    override fun createHlsFactory(sourceDependencies: SourceDependencies): HlsMediaSource.Factory =
        HlsMediaSource.Factory(HlsRequestTypeDataSourceFactory(dataSourceFactory))
            .setDrmSessionManagerProvider(sourceDependencies.drmSessionManagerProvider)
            .setExtractorFactory(SniffingExtractorFactory(fragmentFlags = 0, customSniffing = true))
            .setMediaPeriodFactory(::HlsMediaPeriod)

    override fun createSubtitleFactory(sourceDependencies: SourceDependencies): ProgressiveMediaSource.Factory =
        ProgressiveSource.MediaSourceFactory(dataSourceFactory)
            .setDrmSessionManagerProvider(sourceDependencies.drmSessionManagerProvider)

    override fun createSsFactory(sourceDependencies: SourceDependencies): SsMediaSource.Factory =
        SsMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManagerProvider(sourceDependencies.drmSessionManagerProvider)
}
