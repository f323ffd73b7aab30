package com.bitmovin.player.api.media.audio

import kotlinx.serialization.Serializable
import com.bitmovin.player.api.media.MediaTrackRole

/**
 * An audio track of a source: selected by [id], shown as [label], in [language], with the [roles]
 * that the manifest gives it.
 */
@Serializable
data class AudioTrack(
    val url: String?,
    val label: String?,
    val id: String,
    val isDefault: Boolean,
    val language: String?,
    val roles: List<MediaTrackRole> = emptyList(),
)
