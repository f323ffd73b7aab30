package com.bitmovin.player.api

import kotlinx.serialization.Serializable

/** How the player's licence is checked: the delay (ms) before the check is made. */
@Serializable
data class LicensingConfig(val delay: Int = 0)
