package com.bitmovin.player.api.media

/** A quality of a track: its id, label, bitrate (bit/s) and codec. */
interface Quality {
    val id: String
    val label: String
    val bitrate: Int
    val codec: String?
}
