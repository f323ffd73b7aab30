package com.bitmovin.player.core.imp

import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.media.Resolution
import com.bitmovin.player.core.media.HlsManifestParser

private val ATTRIBUTE = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")

/** The attributes of an HLS tag (`#TAG:NAME=value,NAME="value"`), quotes removed. */
internal fun parseAttributes(tag: String): Map<String, String> =
    ATTRIBUTE.findAll(tag.substringAfter(':')).associate { it.groupValues[1] to it.groupValues[2].trim('"') }

/** A "<width>x<height>" resolution, or null when it is not one. */
internal fun parseResolution(value: String?): Resolution? = value?.split('x')?.takeIf { it.size == 2 }
    ?.let { (width, height) -> Resolution(width.toIntOrNull() ?: return null, height.toIntOrNull() ?: return null) }

/**
 * Reads an `#EXT-X-IMAGE-STREAM-INF` tag: its URI is required, its RESOLUTION is kept when given.
 */
internal fun HlsManifestParser.parseImageStreamPlaylist(tag: String): PlaylistParseResult {
    val attributes = parseAttributes(tag)
    val uri = attributes["URI"] ?: return PlaylistParseResult.Failure(
        SourceEvent.Warning(SourceWarningCode.ThumbnailParsingFailed, "Image stream without URI: $tag"),
    )
    return PlaylistParseResult.Success(Playlist(uri, parseResolution(attributes["RESOLUTION"])))
}
