package com.bitmovin.player.api.event.data

import kotlinx.serialization.Serializable

/** The analytics part of a validated licence: the analytics key it carries. */
@Serializable
data class AnalyticsLicenseData(val key: String?)
