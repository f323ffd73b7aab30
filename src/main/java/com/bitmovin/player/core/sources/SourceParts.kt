package com.bitmovin.player.core.sources

import android.content.Context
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
