package com.bitmovin.player.core.session

import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.source.SourceSubscription

/**
 * The parts that live as long as one playback session; for each source it registers it makes the
 * source's own parts.
 */
internal interface PlaybackSessionComponent {
    fun sourceComponentFactory(): SourceComponentFactory

    /** Makes the parts of one source, known by its id and its event emitter. */
    fun interface SourceComponentFactory {
        fun create(sourceId: String, eventEmitter: SourceEventEmitter): SourceComponent
    }

    /** The parts of one source: its subscription, disposed when the source leaves. */
    fun interface SourceComponent {
        fun sourceSubscription(): SourceSubscription
    }
}
