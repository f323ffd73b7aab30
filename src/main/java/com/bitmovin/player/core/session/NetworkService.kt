package com.bitmovin.player.core.session

/**
 * The player's network settings; the player adds none of its own to the requests it makes.
 */
internal class NetworkService
