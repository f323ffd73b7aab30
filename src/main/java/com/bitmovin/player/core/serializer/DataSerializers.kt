/*
 * Gives each event payload type a named KSerializer object that forwards every member, descriptor
 * included, to the type's generated serializer, so its JSON is exactly the plugin's.
 */
package com.bitmovin.player.core.serializer

import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.event.data.CastPayload
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import kotlinx.serialization.KSerializer

// The serializers of the events' payload types that the registry names; each type gives its own.

internal object AudioTrackSerializer : KSerializer<AudioTrack> by AudioTrack.serializer()
internal object SubtitleTrackSerializer : KSerializer<SubtitleTrack> by SubtitleTrack.serializer()
internal object AudioQualitySerializer : KSerializer<AudioQuality> by AudioQuality.serializer()
internal object VideoQualitySerializer : KSerializer<VideoQuality> by VideoQuality.serializer()
internal object CastPayloadSerializer : KSerializer<CastPayload> by CastPayload.serializer()
internal object DrmDataSerializer : KSerializer<DrmData> by DrmData.serializer()
internal object ThumbnailSerializer : KSerializer<Thumbnail> by Thumbnail.serializer()
internal object ViewingDirectionSerializer : KSerializer<ViewingDirection> by ViewingDirection.serializer()
