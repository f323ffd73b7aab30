package com.bitmovin.player.api.network

/**
 * What a request of the player loads.
 */
enum class HttpRequestType {
    /** A progressive media file. */
    MediaProgressive,

    /** A Widevine licence. */
    DrmLicenseWidevine,

    /** A request of no more specific type. */
    Unknown,

    /** An HLS AES-128 key. */
    KeyHlsAes,

    /** A video segment. */
    MediaVideo,

    /** An audio segment. */
    MediaAudio,

    /** A subtitle segment. */
    MediaSubtitles,
}
