/*
 * The kind of stream at a source config's url, given beside the url.
 */
package com.bitmovin.player.api.source

enum class SourceType {
    Dash,
    Hls,
    Smooth,
    Progressive
}
