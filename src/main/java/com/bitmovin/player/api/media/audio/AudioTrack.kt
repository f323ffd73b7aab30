package com.bitmovin.player.api.media.audio

import kotlinx.serialization.Serializable

/**
 * An audio track of a source: selected by [id], shown as [label], in [language].
 */
@Serializable
data class AudioTrack(
    val url: String?,
    val label: String?,
    val id: String,
    val isDefault: Boolean,
    val language: String?,
)
