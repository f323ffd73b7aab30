package com.bitmovin.player.core.sources

import android.content.Context
import com.bitmovin.media3.exoplayer.dash.DashChunkSource
import com.bitmovin.player.core.dash.DashMediaSourceWithUtcTiming.UtcTimingOverride
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.CompositeLoaderFactory
import com.bitmovin.player.core.datasource.DataSourceComponent
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.ConfigService

/** The part that ContextDependentFactory builds; the tree calls none of its members. */
@Suppress("UNUSED_PARAMETER")
internal class ContextualComponent(context: Context, configService: ConfigService, dataSourceComponent: DataSourceComponent)

/** The loader that sources' LoaderFactory builds; the tree calls none of its members. */
@Suppress("UNUSED_PARAMETER")
internal class Loader(deficiencyService: DeficiencyService, exoPlayer: ExoPlayerAdapter)

/**
 * The parts of one source's DASH factory that SourceComponentFactory builds: the config, the UTC
 * timing override (null: the manifest's own timing), the loader factory that joins each period's
 * loaders, the chunk source factory and the source's event emitter.
 */
internal class SourceComponent(
    val configService: ConfigService,
    val utcTimingOverride: UtcTimingOverride?,
    val compositeLoaderFactory: CompositeLoaderFactory,
    val dashChunkSourceFactory: DashChunkSource.Factory,
    val eventEmitter: SourceEventEmitter,
)
