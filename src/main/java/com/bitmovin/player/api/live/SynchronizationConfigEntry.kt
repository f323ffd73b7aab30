package com.bitmovin.player.api.live

import kotlinx.serialization.Serializable

/** A time server that a live source's clock is synchronized with: its scheme and address. */
@Serializable
data class SynchronizationConfigEntry(val schemeIdUri: String, val value: String)
