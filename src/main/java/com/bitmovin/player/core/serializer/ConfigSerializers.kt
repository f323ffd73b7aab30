/*
 * Gives each config and source type a named KSerializer object. Most objects forward every member
 * to the type's generated serializer. The source and offline types instead copy their instances
 * into @Serializable surrogate classes through SurrogateSerializer, and each surrogate's
 * @SerialName is the qualified name of the class it stands for. SourceConfigSerializer is also
 * attached with @Serializable(with = ...) to the config fields of the offline content and source
 * surrogates, so a nested source config is written the same way as a top-level one. Reading builds
 * a config through its constructor and then sets its mutable track fields; reading a source always
 * throws.
 */
package com.bitmovin.player.core.serializer

import com.bitmovin.player.api.DeviceDescription
import com.bitmovin.player.api.LicensingConfig
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.buffer.BufferConfig
import com.bitmovin.player.api.buffer.BufferMediaTypeConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.event.data.SeekPosition
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.live.LowLatencyConfig
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.api.live.SynchronizationConfigEntry
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.media.MediaTrackRole
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.casting.data.caf.CafSourceOptions
import com.bitmovin.player.core.sources.Player
import com.bitmovin.player.offline.OfflineContent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

// The serializers of the configs and sources that the registry (core/serialization) names, one per
// type: a @Serializable type gives its own; the others are written through a stand-in.

internal object PlayerConfigSerializer : KSerializer<PlayerConfig> by PlayerConfig.serializer()
internal object PlaybackConfigSerializer : KSerializer<PlaybackConfig> by PlaybackConfig.serializer()
internal object TweaksConfigSerializer : KSerializer<TweaksConfig> by TweaksConfig.serializer()
internal object LicensingConfigSerializer : KSerializer<LicensingConfig> by LicensingConfig.serializer()
internal object StyleConfigSerializer : KSerializer<StyleConfig> by StyleConfig.serializer()
internal object AdvertisingConfigSerializer : KSerializer<AdvertisingConfig> by AdvertisingConfig.serializer()
internal object AdItemSerializer : KSerializer<AdItem> by AdItem.serializer()
internal object AdSourceSerializer : KSerializer<AdSource> by AdSource.serializer()
internal object RemoteControlConfigSerializer : KSerializer<RemoteControlConfig> by RemoteControlConfig.serializer()
internal object AdaptationConfigSerializer : KSerializer<AdaptationConfig> by AdaptationConfig.serializer()
internal object LiveConfigSerializer : KSerializer<LiveConfig> by LiveConfig.serializer()
internal object LowLatencyConfigSerializer : KSerializer<LowLatencyConfig> by LowLatencyConfig.serializer()
internal object LowLatencySynchronizationConfigSerializer :
    KSerializer<LowLatencySynchronizationConfig> by LowLatencySynchronizationConfig.serializer()
internal object SynchronizationConfigEntrySerializer :
    KSerializer<SynchronizationConfigEntry> by SynchronizationConfigEntry.serializer()
internal object BufferConfigSerializer : KSerializer<BufferConfig> by BufferConfig.serializer()
internal object BufferMediaTypeConfigSerializer : KSerializer<BufferMediaTypeConfig> by BufferMediaTypeConfig.serializer()
internal object ThumbnailTrackSerializer : KSerializer<ThumbnailTrack> by ThumbnailTrack.serializer()
internal object VrConfigSerializer : KSerializer<VrConfig> by VrConfig.serializer()
internal object VrViewingWindowConfigSerializer : KSerializer<VrViewingWindowConfig> by VrViewingWindowConfig.serializer()
internal object MediaTrackRoleSerializer : KSerializer<MediaTrackRole> by MediaTrackRole.serializer()
internal object DeviceModelNameSerializer : KSerializer<DeviceDescription.ModelName> by DeviceDescription.ModelName.serializer()
internal object DeviceNameSerializer : KSerializer<DeviceDescription.DeviceName> by DeviceDescription.DeviceName.serializer()
internal object SeekPositionSerializer : KSerializer<SeekPosition> by SeekPosition.serializer()
internal object CafSourceOptionsSerializer : KSerializer<CafSourceOptions> by CafSourceOptions.serializer()

// A source config's callbacks and DRM config (which holds callbacks) are not written.
@Serializable
@SerialName("com.bitmovin.player.api.source.SourceConfig")
internal class SourceConfigSurrogate(
    val url: String,
    val type: SourceType,
    val thumbnailTrack: ThumbnailTrack? = null,
    val subtitleTracks: List<SubtitleTrack> = emptyList(),
    val vrConfig: VrConfig? = null,
)

/**
 * Copies only these five properties. On reading, any other property keeps whatever the
 * SourceConfig(url, type) constructor gives it.
 */
private fun SourceConfig.toSurrogate() = SourceConfigSurrogate(url, type, thumbnailTrack, subtitleTracks, vrConfig)

/**
 * Generic over C so that the caller gets back the same subtype, for example an
 * OfflineSourceConfig, and can keep chaining. thumbnailTrack is replaced, but subtitleTracks are
 * appended to the config's own list with addAll. The result holds exactly the decoded tracks only
 * if that list starts empty.
 */
private fun <C : SourceConfig> C.fill(thumbnailTrack: ThumbnailTrack?, subtitleTracks: List<SubtitleTrack>): C = apply {
    this.thumbnailTrack = thumbnailTrack
    this.subtitleTracks.addAll(subtitleTracks)
}

/**
 * Reading builds the config from url and type, fills the shared track fields, then sets vrConfig,
 * which fill does not cover. Example: input holding only url and type gives thumbnailTrack null,
 * no added subtitles and vrConfig null, from the surrogate's defaults.
 */
internal object SourceConfigSerializer : SurrogateSerializer<SourceConfig, SourceConfigSurrogate>(
    SourceConfigSurrogate.serializer(),
    { it.toSurrogate() },
    { SourceConfig(it.url, it.type).fill(it.thumbnailTrack, it.subtitleTracks).apply { vrConfig = it.vrConfig } },
)

/**
 * drmId is nullable but has no default, so unlike the two track fields it is not optional in the
 * generated descriptor. As a ByteArray it is encoded as a list of byte values. There is no
 * vrConfig field here.
 */
@Serializable
@SerialName("com.bitmovin.player.api.offline.OfflineSourceConfig")
internal class OfflineSourceConfigSurrogate(
    val url: String,
    val type: SourceType,
    val drmId: ByteArray?,
    val thumbnailTrack: ThumbnailTrack? = null,
    val subtitleTracks: List<SubtitleTrack> = emptyList(),
)

/**
 * drmId goes through the OfflineSourceConfig constructor. The tracks are then set by the same fill
 * used for plain source configs.
 */
internal object OfflineSourceConfigSerializer : SurrogateSerializer<OfflineSourceConfig, OfflineSourceConfigSurrogate>(
    OfflineSourceConfigSurrogate.serializer(),
    { OfflineSourceConfigSurrogate(it.url, it.type, it.drmId, it.thumbnailTrack, it.subtitleTracks) },
    { OfflineSourceConfig(it.url, it.type, it.drmId).fill(it.thumbnailTrack, it.subtitleTracks) },
)

// The content's resource identifier callback is not written.
@Serializable
@SerialName("com.bitmovin.player.offline.OfflineContent")
internal class OfflineContentSurrogate(
    val contentID: String,
    val rootFolder: String,
    @Serializable(with = SourceConfigSerializer::class) val sourceConfig: SourceConfig,
)

/**
 * The nested config always goes through SourceConfigSerializer, whatever its runtime class, so it
 * carries only the fields of SourceConfigSurrogate and is read back through SourceConfig(url,
 * type).
 */
internal object OfflineContentSerializer : SurrogateSerializer<OfflineContent, OfflineContentSurrogate>(
    OfflineContentSurrogate.serializer(),
    { OfflineContentSurrogate(it.contentID, it.rootFolder, it.sourceConfig) },
    { OfflineContent(it.contentID, it.rootFolder, it.sourceConfig) },
)

// A source goes out as its id and config; a source is made by the player, never read from JSON.
@Serializable
@SerialName("com.bitmovin.player.core.sources.Player")
internal class SourceSurrogate(
    val id: String,
    @Serializable(with = SourceConfigSerializer::class) val config: SourceConfig,
)

/**
 * Writing sends the source's id and its config through SourceConfigSerializer. Reading first
 * decodes the whole surrogate and then throws, so the error message names the id found in the
 * input.
 */
internal object InternalSourceItemSerializer : SurrogateSerializer<Player, SourceSurrogate>(
    SourceSurrogate.serializer(),
    { SourceSurrogate(it.id, it.config) },
    { throw SerializationException("A source is not read from JSON: ${it.id}") },
)
