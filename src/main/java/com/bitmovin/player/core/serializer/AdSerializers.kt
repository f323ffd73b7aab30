/*
 * Gives each ad type a named serializer object that forwards every call to the type's generated
 * serializer. InternalAdConfig is handled through a surrogate instead: the config is copied into
 * InternalAdConfigSurrogate's five fields when written, and rebuilt from them when read.
 */
package com.bitmovin.player.core.serializer

import com.bitmovin.player.api.advertising.AdTag
import com.bitmovin.player.api.advertising.vast.AdSurvey
import com.bitmovin.player.api.advertising.vast.AdSystem
import com.bitmovin.player.api.advertising.vast.Advertiser
import com.bitmovin.player.api.advertising.vast.Creative
import com.bitmovin.player.api.advertising.vast.UniversalAdId
import com.bitmovin.player.api.event.data.AnalyticsLicenseData
import com.bitmovin.player.core.advertising.InternalAdBreak
import com.bitmovin.player.core.advertising.InternalAdConfig
import com.bitmovin.player.core.advertising.InternalAdConfigEntry
import com.bitmovin.player.core.advertising.InternalAdData
import com.bitmovin.player.core.advertising.InternalAdTagConfig
import com.bitmovin.player.core.advertising.InternalLinearAd
import com.bitmovin.player.core.advertising.InternalOverlayAd
import com.bitmovin.player.api.advertising.Ad
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The serializers of the ad types that the registry (core/serialization) names, one per type.

internal object AdTagSerializer : KSerializer<AdTag> by AdTag.serializer()
/**
 * Each object delegates through Kotlin's `by`. So it serializes exactly as the generated
 * serializer does, yet is a separate object that can be named on its own.
 */
internal object AdSystemSerializer : KSerializer<AdSystem> by AdSystem.serializer()
internal object AdvertiserSerializer : KSerializer<Advertiser> by Advertiser.serializer()
internal object CreativeSerializer : KSerializer<Creative> by Creative.serializer()
internal object UniversalAdIdSerializer : KSerializer<UniversalAdId> by UniversalAdId.serializer()
internal object AdSurveySerializer : KSerializer<AdSurvey> by AdSurvey.serializer()
internal object AnalyticsLicenseDataSerializer : KSerializer<AnalyticsLicenseData> by AnalyticsLicenseData.serializer()
/**
 * Linear and overlay ads get separate objects, because each concrete ad class has its own
 * generated serializer.
 */
internal object InternalLinearAdSerializer : KSerializer<InternalLinearAd> by InternalLinearAd.serializer()
internal object InternalOverlayAdSerializer : KSerializer<InternalOverlayAd> by InternalOverlayAd.serializer()
internal object InternalAdDataSerializer : KSerializer<InternalAdData> by InternalAdData.serializer()
internal object InternalAdBreakSerializer : KSerializer<InternalAdBreak> by InternalAdBreak.serializer()
internal object InternalAdConfigEntrySerializer : KSerializer<InternalAdConfigEntry> by InternalAdConfigEntry.serializer()
internal object InternalAdTagConfigSerializer : KSerializer<InternalAdTagConfig> by InternalAdTagConfig.serializer()

// InternalAdConfig extends InternalAdTagConfig, whose constructor takes what it passes on.
@Serializable
@SerialName("com.bitmovin.player.core.advertising.InternalAdConfig")
internal class InternalAdConfigSurrogate(
    val tag: AdTag,
    val id: String,
    val position: String,
    val scheduleTime: Double,
    val ads: List<Ad>,
)

/**
 * Writing copies tag, id, position, scheduleTime and ads into the surrogate. Reading passes the
 * same five values to the InternalAdConfig constructor, so no other property is carried through.
 * The surrogate's serial name is InternalAdConfig's class name, so the written form names the
 * config type.
 */
internal object InternalAdConfigSerializer : SurrogateSerializer<InternalAdConfig, InternalAdConfigSurrogate>(
    InternalAdConfigSurrogate.serializer(),
    { InternalAdConfigSurrogate(it.tag, it.id, it.position, it.scheduleTime, it.ads) },
    { InternalAdConfig(it.tag, it.id, it.position, it.scheduleTime, it.ads) },
)
