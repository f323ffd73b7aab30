package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.media.subtitle.SubtitleTrack

/** The track that stands for "no subtitle", as a receiver may report it. */
internal val NoSubtitleTrack = SubtitleTrack(null, "off", "off", null, false)
