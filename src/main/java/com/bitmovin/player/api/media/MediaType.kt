/*
 * Distinguishes audio from video media; these are its only two values.
 */
package com.bitmovin.player.api.media

enum class MediaType {
    Audio,
    Video
}
