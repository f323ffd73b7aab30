package com.bitmovin.player.core.source

import android.os.Handler
import com.bitmovin.player.core.cast.CastConfig
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.store.PlayerStore
import com.google.android.gms.cast.framework.CastContext

/**
 * The player's sources as a cast receiver loads them, over the cast session of [castContext].
 */
@Suppress("UNUSED_PARAMETER")
internal class CastMediaSource(
    store: PlayerStore,
    sourceProvider: SourceProvider,
    castConfig: CastConfig,
    castContext: CastContext,
    castMessagingService: CastMessagingService,
    handler: Handler,
    eventEmitter: PlayerEventEmitter,
    configService: ConfigService,
)
