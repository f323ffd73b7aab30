package com.bitmovin.player.core.track

/**
 * The player's track selection; the engine's track selector chooses the tracks of each source.
 */
internal class TrackHandler
