package com.bitmovin.player.api.media

import kotlinx.serialization.Serializable

/**
 * A role of a track as the manifest names it: [value] in the scheme [schemeIdUri].
 */
@Serializable
data class MediaTrackRole(val id: String?, val schemeIdUri: String, val value: String?)
