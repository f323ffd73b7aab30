package com.bitmovin.player.core.media

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.player.api.media.MediaTrackRole

/**
 * Whether the track is forced: by the manifest's selection flag, or by the engine's own forced role
 * (1 shl 20), which side-loaded forced subtitles get (SubtitleTrackUtils).
 */
internal val Format.isForced: Boolean
    get() = selectionFlags and C.SELECTION_FLAG_FORCED != 0 || roleFlags and (1 shl 20) != 0

/** The roles the manifest gives the track. */
internal val Format.roles: List<MediaTrackRole>
    get() = MediaTrackUtils.getRoles(this)

internal object MediaTrackUtils {
    private const val DASH_ROLE_SCHEME = "urn:mpeg:dash:role:2011"

    /** The engine's role flags and the DASH role values they stand for. */
    private val roleValues = listOf(
        1 to "main", 2 to "alternate", 4 to "supplementary", 8 to "commentary", 16 to "dub",
        32 to "emergency", 64 to "caption", 128 to "subtitle", 256 to "sign", 512 to "description",
    )

    /** One role per role flag of [format], in the DASH role scheme. */
    @JvmStatic
    fun getRoles(format: Format): List<MediaTrackRole> = roleValues
        .filter { (flag, _) -> format.roleFlags and flag != 0 }
        .map { (_, value) -> MediaTrackRole(null, DASH_ROLE_SCHEME, value) }
}
