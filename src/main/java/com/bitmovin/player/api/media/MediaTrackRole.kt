package com.bitmovin.player.api.media

/**
 * A role of a track as the manifest names it: [value] in the scheme [schemeIdUri].
 */
data class MediaTrackRole(val id: String?, val schemeIdUri: String, val value: String?)
