package com.bitmovin.player.api.advertising

import kotlinx.serialization.Serializable

/** An ad that a break plays: its id, whether it is linear, and the data of its ad answer. */
interface Ad {
    val id: String?
    val isLinear: Boolean
    val clickThroughUrl: String?
    val mediaFileUrl: String?
    val data: AdData?
}

/** A linear ad, played in place of the content: its duration and when it may be skipped (s). */
interface LinearAd : Ad {
    val duration: Double
    val skippableAfter: Double?
}

/** A non-linear ad, shown over the content. */
interface OverlayAd : Ad

/** The data of an ad answer: the mime type and bitrate of its media file. */
interface AdData {
    val mimeType: String?
    val bitrate: Int?
}

/** An ad config: what an ad is scheduled from. */
interface AdConfig

/** An ad config that names its ad [tag]. */
interface AdTagConfig : AdConfig {
    val tag: AdTag
}

/** An ad break's config: its id and position ("pre", "post", a time or a percentage). */
interface AdBreakConfig : AdTagConfig {
    val id: String
    val position: String
}

/** An ad break as scheduled: its time in the content (s) and its ads. */
interface AdBreak : AdBreakConfig {
    val scheduleTime: Double
    val ads: List<Ad>
}

/** An ad tag: its url and the kind of ad source that answers it. */
@Serializable
data class AdTag(val url: String, val type: AdSourceType)
