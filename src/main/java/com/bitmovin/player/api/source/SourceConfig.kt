package com.bitmovin.player.api.source

import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.media.LabelingConfig
import com.bitmovin.player.api.media.subtitle.ForcedSubtitleCallback
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.vr.VrConfig

/**
 * What to play: the url of a source of [type], its DRM and its side-loaded subtitle tracks.
 */
open class SourceConfig(val url: String, val type: SourceType) {
    var drmConfig: DrmConfig? = null

    var options = SourceOptions()

    /** The WebVTT thumbnail track of the source, if it has one. */
    var thumbnailTrack: ThumbnailTrack? = null

    val subtitleTracks = ArrayList<SubtitleTrack>()

    /** The labels the app gives the source's tracks in place of those worked out by the player. */
    var labelingConfig = LabelingConfig()

    /** Decides which subtitle tracks of the manifest are forced, in place of their own flag. */
    var forcedSubtitleCallback: ForcedSubtitleCallback? = null

    /** The source's VR setup; a source with one plays as VR (the player's `vr`). */
    var vrConfig: VrConfig? = null

    fun addSubtitleTrack(url: String, language: String?, label: String?, isForced: Boolean, id: String) {
        subtitleTracks.add(SubtitleTrack(url, label, id, language, isForced))
    }
}
