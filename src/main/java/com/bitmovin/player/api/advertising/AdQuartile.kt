/*
 * Progress marks of a running ad, carried by PlayerEvent.AdQuartile.
 */
package com.bitmovin.player.api.advertising

enum class AdQuartile {
    FirstQuartile,
    MidPoint,
    ThirdQuartile
}
