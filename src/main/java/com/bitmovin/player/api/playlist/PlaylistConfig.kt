package com.bitmovin.player.api.playlist

import com.bitmovin.player.api.source.Source

/**
 * A playlist: its [sources] in playing order.
 */
class PlaylistConfig(val sources: List<Source>)
