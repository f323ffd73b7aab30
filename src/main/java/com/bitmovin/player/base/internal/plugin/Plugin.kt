package com.bitmovin.player.base.internal.plugin

/**
 * Something added to a player's or a source's extension point, found again there by its class.
 */
interface Plugin
