package com.bitmovin.player.core.advertising

import com.bitmovin.player.api.advertising.Ad
import com.bitmovin.player.api.advertising.AdBreak
import com.bitmovin.player.api.advertising.AdConfig
import com.bitmovin.player.api.advertising.AdData
import com.bitmovin.player.api.advertising.AdTag
import com.bitmovin.player.api.advertising.LinearAd
import com.bitmovin.player.api.advertising.OverlayAd
import com.bitmovin.player.api.advertising.ima.ImaAdBreak
import com.bitmovin.player.api.advertising.ima.ImaAdBreakConfig
import com.bitmovin.player.api.advertising.vast.AdSurvey
import com.bitmovin.player.api.advertising.vast.AdSystem
import com.bitmovin.player.api.advertising.vast.Advertiser
import com.bitmovin.player.api.advertising.vast.Creative
import com.bitmovin.player.api.advertising.vast.VastAdData
import kotlinx.serialization.Serializable

// The player's own ad types behind the API's ad interfaces, as the web UI's JSON carries them.

@Serializable
internal class InternalLinearAd(
    override val id: String?,
    override val clickThroughUrl: String?,
    override val mediaFileUrl: String?,
    override val data: AdData?,
    override val duration: Double,
    override val skippableAfter: Double?,
) : LinearAd {
    override val isLinear: Boolean get() = true
}

@Serializable
internal class InternalOverlayAd(
    override val id: String?,
    override val clickThroughUrl: String?,
    override val mediaFileUrl: String?,
    override val data: AdData?,
) : OverlayAd {
    override val isLinear: Boolean get() = false
}

@Serializable
internal class InternalAdData(
    override val mimeType: String? = null,
    override val bitrate: Int? = null,
    override val adTitle: String? = null,
    override val adSystem: AdSystem? = null,
    override val advertiser: Advertiser? = null,
    override val creative: Creative? = null,
    override val survey: AdSurvey? = null,
) : VastAdData

@Serializable
internal class InternalAdBreak(
    override val id: String,
    override val position: String,
    override val tag: AdTag,
    override val scheduleTime: Double,
    override val ads: List<Ad>,
) : AdBreak

/** An entry of the ad config: the tag that an ad is requested from. */
@Serializable
internal class InternalAdConfigEntry(val tag: AdTag) : AdConfig

/** An ad break's config for the IMA ad SDK: its tag, id and position. */
@Serializable
internal open class InternalAdTagConfig(
    override val tag: AdTag,
    override val id: String,
    override val position: String,
) : ImaAdBreakConfig

/** An IMA ad break config once scheduled: its time in the content (s) and its ads. */
internal class InternalAdConfig(
    tag: AdTag,
    id: String,
    position: String,
    override val scheduleTime: Double,
    override val ads: List<Ad>,
) : InternalAdTagConfig(tag, id, position), ImaAdBreak
