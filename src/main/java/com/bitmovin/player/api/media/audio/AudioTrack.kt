package com.bitmovin.player.api.media.audio

/**
 * An audio track of a source: selected by [id], shown as [label], in [language].
 */
data class AudioTrack(
    val url: String?,
    val label: String?,
    val id: String,
    val isDefault: Boolean,
    val language: String?,
)
