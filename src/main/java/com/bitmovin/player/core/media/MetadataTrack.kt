package com.bitmovin.player.core.media

/** A source's track of timed metadata items of type T. */
internal interface MetadataTrack<T>
