/*
 * Whether a source is loaded; sources from Source.create always report Unloaded.
 */
package com.bitmovin.player.api.source

enum class LoadingState {
    Unloaded,
    Loaded
}
