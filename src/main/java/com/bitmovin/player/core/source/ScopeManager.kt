package com.bitmovin.player.core.source

/** Holds the player's licence key, which the licensing requests carry. */
internal interface ScopeManager {
    val licenseKey: String
}
