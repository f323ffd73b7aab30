package com.bitmovin.player.core.cast

/**
 * The settings of the player's cast receiver that a cast media source loads with.
 */
internal class CastConfig
