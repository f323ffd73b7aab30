/*
 * Builds one cast source for each player source when constructed; the list is computed once and
 * does not follow later changes to the sources.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.core.media.PlayerComponentFactory
import com.bitmovin.player.core.source.InternalSource

/** The player's sources as cast sources, in playlist order. */
internal class CastPlaylist(
    sources: List<InternalSource>,
    remoteControlConfig: RemoteControlConfig,
    componentFactory: PlayerComponentFactory,
) {
    /**
     * Every source's config is paired with the same remote control config.
     */
    val castSources: List<CastSource> =
        sources.map { componentFactory.createCastSource(it.config, remoteControlConfig) }
}
