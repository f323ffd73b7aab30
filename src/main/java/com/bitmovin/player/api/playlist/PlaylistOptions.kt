package com.bitmovin.player.api.playlist

/**
 * Options of a loaded playlist.
 */
class PlaylistOptions
