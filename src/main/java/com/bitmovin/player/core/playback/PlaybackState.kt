package com.bitmovin.player.core.playback

/**
 * Where playback stands: not started, asked to play, playing, paused, waiting for data, ended.
 */
internal enum class PlaybackState {
    Initial,
    Play,
    Playing,
    Paused,
    Stalled,
    Finished,
}
