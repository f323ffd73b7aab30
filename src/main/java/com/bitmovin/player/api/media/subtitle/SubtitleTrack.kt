package com.bitmovin.player.api.media.subtitle

import kotlinx.serialization.Serializable
import com.bitmovin.player.api.media.MediaTrackRole

/**
 * A subtitle track: the file at [url], shown as [label], selected by [id]; [mimeType] null
 * leaves the type to be inferred from the url; [roles] are those the manifest gives it.
 */
@Serializable
data class SubtitleTrack(
    val url: String?,
    val label: String?,
    val id: String,
    val language: String?,
    val isForced: Boolean,
    val mimeType: String? = null,
    val isDefault: Boolean = false,
    val roles: List<MediaTrackRole> = emptyList(),
)
