package com.bitmovin.player.core.cast

/**
 * The player's casting; a player that no cast session has joined plays on this device.
 */
internal class CastService
