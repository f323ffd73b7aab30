package com.bitmovin.player.api.advertising.vast

import com.bitmovin.player.api.advertising.AdData
import kotlinx.serialization.Serializable

/** The data of a VAST answer: who serves and who advertises the ad, its creative and survey. */
interface VastAdData : AdData {
    val adTitle: String?
    val adSystem: AdSystem?
    val advertiser: Advertiser?
    val creative: Creative?
    val survey: AdSurvey?
}

/** The VAST `AdSystem`: the ad server's name and version. */
@Serializable
data class AdSystem(val name: String, val version: String? = null)

/** The VAST `Advertiser`: its name and id. */
@Serializable
data class Advertiser(val name: String, val id: String? = null)

/** The VAST `Creative`: its ids and its universal ad id. */
@Serializable
data class Creative(val id: String? = null, val adId: String? = null, val universalAdId: UniversalAdId? = null)

/** The VAST `UniversalAdId`: the id and the registry that gave it. */
@Serializable
data class UniversalAdId(val value: String, val idRegistry: String)

/** The VAST `Survey`: its uri and type. */
@Serializable
data class AdSurvey(val uri: String, val type: String? = null)
