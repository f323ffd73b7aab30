package com.bitmovin.player.core.source

import com.bitmovin.player.core.wiring.PlayerEngine

/**
 * The playback api of this device, as opposed to a cast receiver's.
 */
internal interface LocalPlayer : PlayerEngine
