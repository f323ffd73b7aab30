package com.bitmovin.player.api.advertising.ima

import com.bitmovin.player.api.advertising.AdBreak
import com.bitmovin.player.api.advertising.AdBreakConfig
import com.bitmovin.player.api.advertising.AdTagConfig

/** An ad tag config that the IMA ad SDK plays. */
interface ImaAdTagConfig : AdTagConfig

/** An ad break config that the IMA ad SDK plays. */
interface ImaAdBreakConfig : AdBreakConfig, ImaAdTagConfig

/** An ad break that the IMA ad SDK plays. */
interface ImaAdBreak : AdBreak, ImaAdBreakConfig
