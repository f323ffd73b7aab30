/*
 * The kinds of ad source that an AdSource or AdTag names.
 */
package com.bitmovin.player.api.advertising

enum class AdSourceType {
    Ima
}
