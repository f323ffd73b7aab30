/*
 * Internal view of a playable source: it extends the public Source with an id and per-source
 * services for events, media, DRM, metadata, thumbnails and buffer levels. Only thumbnailService
 * has a default implementation, which is null.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.audio.TrackFormatMapper
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.DrmSessionProvider
import com.bitmovin.player.core.media.MetadataTrack
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.metadata.MetadataHolder
import com.bitmovin.player.core.sources.MediaSourceProvider
import com.bitmovin.player.core.thumbnail.ThumbnailService

internal interface InternalSource : Source {
    /**
     * Used as the key for per-source store state and matched against the source id of media items.
     */
    val id: String
    val deficiencyService: DeficiencyService
    /**
     * Source-level events, such as the metadata events from MetadataEventRelay, are emitted here.
     */
    val eventEmitter: SourceEventEmitter
    val mediaSourceProvider: MediaSourceProvider
    val trackFormatMapper: TrackFormatMapper
    val drmSessionProvider: DrmSessionProvider
    val metadataTrack: MetadataTrack<MetadataHolder>
    fun addSourceListener(subscription: SourceSubscription)
    fun release()
    val isLive: Boolean
    /** The source's thumbnails, where its component gives it a thumbnail service. */
    val thumbnailService: ThumbnailService? get() = null
    /**
     * The result may be null.
     */
    fun getBufferLevel(bufferType: BufferType, mediaType: MediaType): BufferLevel?
}
