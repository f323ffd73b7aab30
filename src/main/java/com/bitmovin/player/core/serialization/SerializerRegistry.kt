/*
 * Builds four lazily created kotlinx.serialization Json instances. Each has its own
 * SerializersModule that maps player API and internal classes to hand-written serializers. A
 * private builder extension at the end files one concrete class under several polymorphic base
 * classes at once. Contextual entries let a value be handled by its exact declared class, while
 * polymorphic scopes let a value declared as a base type such as Event, Metadata.Entry, Ad or
 * Quality be written with a "jvmType" key naming its serializer and read back by that name. All
 * four instances share the same settings, but each knows only its own module's types, so JSON from
 * one decodes in another only for types both register. Nothing is built until a property is first
 * read, so a registration conflict shows up as an exception on that first read.
 */
package com.bitmovin.player.core.serialization

import android.graphics.Bitmap
import android.net.Uri

import com.bitmovin.player.api.DeviceDescription
import com.bitmovin.player.api.LicensingConfig
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.advertising.Ad
import com.bitmovin.player.api.advertising.AdBreak
import com.bitmovin.player.api.advertising.AdBreakConfig
import com.bitmovin.player.api.advertising.AdConfig
import com.bitmovin.player.api.advertising.AdData
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdTag
import com.bitmovin.player.api.advertising.AdTagConfig
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.advertising.LinearAd
import com.bitmovin.player.api.advertising.OverlayAd
import com.bitmovin.player.api.advertising.ima.ImaAdBreak
import com.bitmovin.player.api.advertising.ima.ImaAdBreakConfig
import com.bitmovin.player.api.advertising.ima.ImaAdTagConfig
import com.bitmovin.player.api.advertising.vast.AdSurvey
import com.bitmovin.player.api.advertising.vast.AdSystem
import com.bitmovin.player.api.advertising.vast.Advertiser
import com.bitmovin.player.api.advertising.vast.Creative
import com.bitmovin.player.api.advertising.vast.UniversalAdId
import com.bitmovin.player.api.advertising.vast.VastAdData
import com.bitmovin.player.api.buffer.BufferConfig
import com.bitmovin.player.api.buffer.BufferMediaTypeConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.event.data.AnalyticsLicenseData
import com.bitmovin.player.api.event.data.CastPayload
import com.bitmovin.player.api.event.data.SeekPosition
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.live.LowLatencyConfig
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.api.live.SynchronizationConfigEntry
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.media.MediaTrackRole
import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.daterange.DateRangeMetadata
import com.bitmovin.player.api.metadata.emsg.EventMessage
import com.bitmovin.player.api.metadata.id3.ApicFrame
import com.bitmovin.player.api.metadata.id3.BinaryFrame
import com.bitmovin.player.api.metadata.id3.ChapterFrame
import com.bitmovin.player.api.metadata.id3.ChapterTocFrame
import com.bitmovin.player.api.metadata.id3.CommentFrame
import com.bitmovin.player.api.metadata.id3.GeobFrame
import com.bitmovin.player.api.metadata.id3.Id3Frame
import com.bitmovin.player.api.metadata.id3.PrivFrame
import com.bitmovin.player.api.metadata.id3.TextInformationFrame
import com.bitmovin.player.api.metadata.id3.UrlLinkFrame
import com.bitmovin.player.api.metadata.scte.ScteMessage
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import com.bitmovin.player.casting.data.caf.CafSourceOptions
import com.bitmovin.player.core.advertising.InternalAdBreak
import com.bitmovin.player.core.advertising.InternalAdConfig
import com.bitmovin.player.core.advertising.InternalAdConfigEntry
import com.bitmovin.player.core.advertising.InternalAdData
import com.bitmovin.player.core.advertising.InternalAdTagConfig
import com.bitmovin.player.core.advertising.InternalLinearAd
import com.bitmovin.player.core.advertising.InternalOverlayAd
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.sources.Player as InternalSourceItem
import com.bitmovin.player.core.serializer.CastPlaybackFinishedSerializer
import com.bitmovin.player.core.serializer.PictureInPictureEnterSerializer
import com.bitmovin.player.core.serializer.TextInformationFrameSerializer
import com.bitmovin.player.core.serializer.VideoSizeChangedSerializer
import com.bitmovin.player.core.serializer.ActiveSerializer
import com.bitmovin.player.core.serializer.SourceAudioAddedSerializer
import com.bitmovin.player.core.serializer.CastPlayingSerializer
import com.bitmovin.player.core.serializer.PictureInPictureExitSerializer
import com.bitmovin.player.core.serializer.SourceAddedSerializer
import com.bitmovin.player.core.serializer.ViewingDirectionSerializer
import com.bitmovin.player.core.serializer.AdBreakFinishedSerializer
import com.bitmovin.player.core.serializer.AudioChangedSerializer
import com.bitmovin.player.core.serializer.CastStartSerializer
import com.bitmovin.player.core.serializer.ImpressionSerializer
import com.bitmovin.player.core.serializer.PlaySerializer
import com.bitmovin.player.core.serializer.SourceConfigSerializer
import com.bitmovin.player.core.serializer.ThumbnailSerializer
import com.bitmovin.player.core.serializer.AdBreakStartedSerializer
import com.bitmovin.player.core.serializer.AudioDownloadQualityChangedSerializer
import com.bitmovin.player.core.serializer.CastStartedSerializer
import com.bitmovin.player.core.serializer.InactiveSerializer
import com.bitmovin.player.core.serializer.PlaybackConfigSerializer
import com.bitmovin.player.core.serializer.VrConfigSerializer
import com.bitmovin.player.core.serializer.AdClickedSerializer
import com.bitmovin.player.core.serializer.AudioPlaybackQualityChangedSerializer
import com.bitmovin.player.core.serializer.CastStoppedSerializer
import com.bitmovin.player.core.serializer.LicenseValidatedSerializer
import com.bitmovin.player.core.serializer.PlaybackFinishedSerializer
import com.bitmovin.player.core.serializer.ThumbnailTrackSerializer
import com.bitmovin.player.core.serializer.VrStereoChangedSerializer
import com.bitmovin.player.core.serializer.AudioQualitiesChangedSerializer
import com.bitmovin.player.core.serializer.CastTimeUpdatedSerializer
import com.bitmovin.player.core.serializer.LicensingConfigSerializer
import com.bitmovin.player.core.serializer.PlayerConfigSerializer
import com.bitmovin.player.core.serializer.VrViewingDirectionChangeSerializer
import com.bitmovin.player.core.serializer.AdErrorSerializer
import com.bitmovin.player.core.serializer.AudioQualityAddedSerializer
import com.bitmovin.player.core.serializer.CastWaitingForDeviceSerializer
import com.bitmovin.player.core.serializer.TimeChangedSerializer
import com.bitmovin.player.core.serializer.VrViewingDirectionChangedSerializer
import com.bitmovin.player.core.serializer.AdFinishedSerializer
import com.bitmovin.player.core.serializer.AudioQualityChangedSerializer
import com.bitmovin.player.core.serializer.ChapterFrameSerializer
import com.bitmovin.player.core.serializer.LiveConfigSerializer
import com.bitmovin.player.core.serializer.PlayerErrorSerializer
import com.bitmovin.player.core.serializer.SourceErrorSerializer
import com.bitmovin.player.core.serializer.TimeShiftSerializer
import com.bitmovin.player.core.serializer.VrViewingWindowConfigSerializer
import com.bitmovin.player.core.serializer.AudioQualityRemovedSerializer
import com.bitmovin.player.core.serializer.DestroySerializer
import com.bitmovin.player.core.serializer.LoadSerializer
import com.bitmovin.player.core.serializer.PlayerWarningSerializer
import com.bitmovin.player.core.serializer.SourceWarningSerializer
import com.bitmovin.player.core.serializer.TimeShiftedSerializer
import com.bitmovin.player.core.serializer.AdItemSerializer
import com.bitmovin.player.core.serializer.AudioQualitySerializer
import com.bitmovin.player.core.serializer.ChapterTocFrameSerializer
import com.bitmovin.player.core.serializer.DeviceNameSerializer
import com.bitmovin.player.core.serializer.LoadedSerializer
import com.bitmovin.player.core.serializer.AdLinearityChangedSerializer
import com.bitmovin.player.core.serializer.AudioRemovedSerializer
import com.bitmovin.player.core.serializer.DownloadFinishedSerializer
import com.bitmovin.player.core.serializer.LowLatencyConfigSerializer
import com.bitmovin.player.core.serializer.PlayingSerializer
import com.bitmovin.player.core.serializer.SourceRemovedSerializer
import com.bitmovin.player.core.serializer.TweaksConfigSerializer
import com.bitmovin.player.core.serializer.AdManifestLoadSerializer
import com.bitmovin.player.core.serializer.AudioTrackAddedSerializer
import com.bitmovin.player.core.serializer.LowLatencySynchronizationConfigSerializer
import com.bitmovin.player.core.serializer.PlaylistTransitionSerializer
import com.bitmovin.player.core.serializer.UniversalAdIdSerializer
import com.bitmovin.player.core.serializer.AdManifestLoadedSerializer
import com.bitmovin.player.core.serializer.AudioTrackChangedSerializer
import com.bitmovin.player.core.serializer.CommentFrameSerializer
import com.bitmovin.player.core.serializer.MediaTrackRoleSerializer
import com.bitmovin.player.core.serializer.PrivFrameSerializer
import com.bitmovin.player.core.serializer.UnloadedSerializer
import com.bitmovin.player.core.serializer.AdQuartileSerializer
import com.bitmovin.player.core.serializer.AudioTrackRemovedSerializer
import com.bitmovin.player.core.serializer.MetadataEventSerializer
import com.bitmovin.player.core.serializer.StallEndedSerializer
import com.bitmovin.player.core.serializer.UnmutedSerializer
import com.bitmovin.player.core.serializer.AdScheduledSerializer
import com.bitmovin.player.core.serializer.AudioTrackSerializer
import com.bitmovin.player.core.serializer.CreativeSerializer
import com.bitmovin.player.core.serializer.DrmDataParsedSerializer
import com.bitmovin.player.core.serializer.MetadataParsedSerializer
import com.bitmovin.player.core.serializer.ReadySerializer
import com.bitmovin.player.core.serializer.StallStartedSerializer
import com.bitmovin.player.core.serializer.UriSerializer
import com.bitmovin.player.core.serializer.AdSkippedSerializer
import com.bitmovin.player.core.serializer.CueEnterSerializer
import com.bitmovin.player.core.serializer.DrmDataSerializer
import com.bitmovin.player.core.serializer.MetadataSerializer
import com.bitmovin.player.core.serializer.RemoteControlConfigSerializer
import com.bitmovin.player.core.serializer.StyleConfigSerializer
import com.bitmovin.player.core.serializer.UrlLinkFrameSerializer
import com.bitmovin.player.core.serializer.AdSourceSerializer
import com.bitmovin.player.core.serializer.AudioTracksChangedSerializer
import com.bitmovin.player.core.serializer.DroppedVideoFramesSerializer
import com.bitmovin.player.core.serializer.SubtitleAddedSerializer
import com.bitmovin.player.core.serializer.AdStartedSerializer
import com.bitmovin.player.core.serializer.BinaryFrameSerializer
import com.bitmovin.player.core.serializer.DurationChangedSerializer
import com.bitmovin.player.core.serializer.DeviceModelNameSerializer
import com.bitmovin.player.core.serializer.RenderFirstFrameSerializer
import com.bitmovin.player.core.serializer.SubtitleChangedSerializer
import com.bitmovin.player.core.serializer.OfflineContentSerializer
import com.bitmovin.player.core.serializer.AdSurveySerializer
import com.bitmovin.player.core.serializer.CueExitSerializer
import com.bitmovin.player.core.serializer.DvrWindowExceededSerializer
import com.bitmovin.player.core.serializer.ScalingModeChangedSerializer
import com.bitmovin.player.core.serializer.SubtitleRemovedSerializer
import com.bitmovin.player.core.serializer.AdSystemSerializer
import com.bitmovin.player.core.serializer.BitmapSerializer
import com.bitmovin.player.core.serializer.DateRangeMetadataSerializer
import com.bitmovin.player.core.serializer.EventMessageSerializer
import com.bitmovin.player.core.serializer.MutedSerializer
import com.bitmovin.player.core.serializer.SubtitleTrackAddedSerializer
import com.bitmovin.player.core.serializer.VideoDownloadQualityChangedSerializer
import com.bitmovin.player.core.serializer.AdTagSerializer
import com.bitmovin.player.core.serializer.BufferConfigSerializer
import com.bitmovin.player.core.serializer.SubtitleTrackChangedSerializer
import com.bitmovin.player.core.serializer.VideoPlaybackQualityChangedSerializer
import com.bitmovin.player.core.serializer.AdaptationConfigSerializer
import com.bitmovin.player.core.serializer.BufferMediaTypeConfigSerializer
import com.bitmovin.player.core.serializer.FullscreenDisabledSerializer
import com.bitmovin.player.core.serializer.OfflineSourceConfigSerializer
import com.bitmovin.player.core.serializer.ScteMessageSerializer
import com.bitmovin.player.core.serializer.SubtitleTrackRemovedSerializer
import com.bitmovin.player.core.serializer.VideoQualitiesChangedSerializer
import com.bitmovin.player.core.serializer.AdvertiserSerializer
import com.bitmovin.player.core.serializer.CafSourceOptionsSerializer
import com.bitmovin.player.core.serializer.FullscreenEnabledSerializer
import com.bitmovin.player.core.serializer.SubtitleTrackSerializer
import com.bitmovin.player.core.serializer.VideoQualityAddedSerializer
import com.bitmovin.player.core.serializer.AdvertisingConfigSerializer
import com.bitmovin.player.core.serializer.CastAvailableSerializer
import com.bitmovin.player.core.serializer.FullscreenEnterSerializer
import com.bitmovin.player.core.serializer.SeekPositionSerializer
import com.bitmovin.player.core.serializer.VideoQualityChangedSerializer
import com.bitmovin.player.core.serializer.CastPausedSerializer
import com.bitmovin.player.core.serializer.FullscreenExitSerializer
import com.bitmovin.player.core.serializer.PausedSerializer
import com.bitmovin.player.core.serializer.SeekSerializer
import com.bitmovin.player.core.serializer.SubtitleTracksChangedSerializer
import com.bitmovin.player.core.serializer.VideoQualityRemovedSerializer
import com.bitmovin.player.core.serializer.AnalyticsLicenseDataSerializer
import com.bitmovin.player.core.serializer.CastPayloadSerializer
import com.bitmovin.player.core.serializer.GeobFrameSerializer
import com.bitmovin.player.core.serializer.PictureInPictureAvailabilityChangedSerializer
import com.bitmovin.player.core.serializer.SeekedSerializer
import com.bitmovin.player.core.serializer.SynchronizationConfigEntrySerializer
import com.bitmovin.player.core.serializer.VideoQualitySerializer
import com.bitmovin.player.core.serializer.ApicFrameSerializer
import com.bitmovin.player.core.serializer.InternalSourceItemSerializer
import com.bitmovin.player.core.serializer.InternalAdBreakSerializer
import com.bitmovin.player.core.serializer.InternalAdConfigSerializer
import com.bitmovin.player.core.serializer.InternalAdConfigEntrySerializer
import com.bitmovin.player.core.serializer.InternalAdTagConfigSerializer
import com.bitmovin.player.core.serializer.InternalAdDataSerializer
import com.bitmovin.player.core.serializer.InternalLinearAdSerializer
import com.bitmovin.player.core.serializer.InternalOverlayAdSerializer
import com.bitmovin.player.offline.OfflineContent

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.polymorphic

import kotlin.reflect.KClass

/**
 * Built on first read and then reused. Kotlin's default lazy is synchronized, so threads racing on
 * the first read get one instance. If the builder throws, the exception reaches the caller and the
 * next read runs the builder again. Its module is a subset of the one in
 * playerEventJsonSerializer: the same six contextual entries and the same SourceConfig scope, with
 * nothing for events, ads or metadata.
 */
val sourceJsonSerializer: Json by lazy {
    // Json { } starts from the default configuration and applies this block. The instance it
    // returns cannot be reconfigured, so these settings are fixed from the first read on.
    Json {
        serializersModule =
            SerializersModule {
                // A contextual entry is consulted when a property is marked @Contextual, or when a
                // serializer is looked up through this module for a class with no generated
                // serializer. For example, encodeToString on a value whose static type is
                // SourceConfig goes to SourceConfigSerializer. A module holds one contextual
                // serializer per class; registering the class again with a different serializer
                // object makes the builder throw.
                contextual(SourceConfig::class, SourceConfigSerializer)
                // Contextual lookup matches the exact declared class, not subtypes. A value
                // declared as OfflineSourceConfig needs this separate entry even though it is a
                // SourceConfig. A value declared as SourceConfig that holds an OfflineSourceConfig
                // is still written by SourceConfigSerializer through the entry above.
                contextual(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                contextual(ThumbnailTrack::class, ThumbnailTrackSerializer)
                // Every type that is to be resolved through this module needs its own line. The
                // module never derives an entry for a type by following another type's fields or
                // supertypes.
                contextual(VrConfig::class, VrConfigSerializer)
                contextual(VrViewingWindowConfig::class, VrViewingWindowConfigSerializer)
                contextual(SubtitleTrack::class, SubtitleTrackSerializer)

                // Opens the SourceConfig polymorphic scope. It is used only where SourceConfig is
                // serialized polymorphically, for example through
                // PolymorphicSerializer(SourceConfig::class) or a @Polymorphic property. There the
                // written object gains a "jvmType" key. The contextual SourceConfig entry above is
                // not changed by this scope.
                polymorphic(SourceConfig::class) {
                    // This is the only subclass known in the scope, and the base class itself is
                    // not registered. A decoded "jvmType" must equal
                    // OfflineSourceConfigSerializer's descriptor serial name, otherwise decoding
                    // throws a SerializationException, since no default deserializer is set.
                    // Encoding a value whose runtime class is not OfflineSourceConfig through this
                    // scope throws as well.
                    subclass(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                }
            }
        // Generated serializers then write properties even when they equal their declared
        // defaults, so the reader sees every field instead of relying on its own defaults.
        // Serializers that never ask the encoder about defaults are not affected.
        encodeDefaults = true
        // Names the JSON key that carries the concrete serializer's serial name in polymorphic
        // output. Creating the Json checks every registered subclass descriptor, and one that
        // declares its own element named "jvmType" makes creation fail on the first read of this
        // property. JSON written with a different key cannot be read back polymorphically.
        classDiscriminator = "jvmType"
        // Input keys that the target serializer does not know are skipped instead of causing a
        // SerializationException, so JSON carrying extra fields still decodes. A misspelled key is
        // then dropped without error. Missing keys are still handled by each serializer's own
        // rules.
        ignoreUnknownKeys = true
    }
}

/**
 * Smallest instance: only CafSourceOptions is resolvable by lookup here, and no polymorphic scope
 * is opened. Asking this module for any other class without a generated serializer, such as
 * SourceConfig, fails with a SerializationException for a missing serializer.
 */
val cafJsonSerializer: Json by lazy {
    Json {
        serializersModule =
            SerializersModule {
                // Resolved by exact class only. A value declared as a supertype of
                // CafSourceOptions finds no subclass registration in this module.
                contextual(CafSourceOptions::class, CafSourceOptionsSerializer)
            }
        // These three settings are the same in all four instances. Output for a type known to two
        // instances therefore has the same key name for the discriminator and the same handling of
        // defaults and unknown keys.
        encodeDefaults = true
        classDiscriminator = "jvmType"
        ignoreUnknownKeys = true
    }
}

/**
 * Same module contents as sourceJsonSerializer plus a contextual entry for OfflineContent. The two
 * modules are separate objects built from separate lists, so a line added to one is not seen by
 * the other.
 */
val offlineContentJsonSerializer: Json by lazy {
    Json {
        serializersModule =
            SerializersModule {
                // OfflineContent resolves by exact class to OfflineContentSerializer. The
                // remaining entries repeat those of sourceJsonSerializer, making SourceConfig,
                // OfflineSourceConfig and the track and VR types resolvable through this instance
                // too.
                contextual(OfflineContent::class, OfflineContentSerializer)
                contextual(SourceConfig::class, SourceConfigSerializer)
                contextual(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                contextual(ThumbnailTrack::class, ThumbnailTrackSerializer)
                contextual(VrConfig::class, VrConfigSerializer)
                contextual(VrViewingWindowConfig::class, VrViewingWindowConfigSerializer)
                contextual(SubtitleTrack::class, SubtitleTrackSerializer)

                // Same single-subclass SourceConfig scope as in sourceJsonSerializer. Both
                // register the same serializer object, so both instances write and expect the same
                // "jvmType" value for an OfflineSourceConfig.
                polymorphic(SourceConfig::class) {
                    subclass(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                }
            }
        encodeDefaults = true
        classDiscriminator = "jvmType"
        // Extra keys in stored JSON are tolerated here as in the other instances. Whether a
        // missing key fails is up to the serializer that reads it.
        ignoreUnknownKeys = true
    }
}

/**
 * Largest instance. It resolves every player and source event class listed below, the
 * configuration, ad, metadata, quality and track types, and sets up polymorphic scopes for bases
 * such as Event, PlayerEvent, SourceEvent, Metadata.Entry, Id3Frame, Ad, AdConfig, AdBreak,
 * AdData, Source, Quality and DeviceDescription. The block runs in two passes: exact-class
 * contextual entries first, then polymorphic scopes. An event class added later needs a line in
 * both passes.
 */
val playerEventJsonSerializer: Json by lazy {
    Json {
        serializersModule =
            SerializersModule {
                // Each PlayerEvent class gets an exact-class entry here and, further down, a
                // registerPolymorphic call under Event and PlayerEvent. The contextual entry
                // serves callers that name the concrete class, such as a value typed
                // PlayerEvent.AdBreakStarted. The polymorphic one serves values typed Event or
                // PlayerEvent. Leaving out either one makes only that path fail with a
                // SerializationException.
                contextual(PlayerEvent.AdBreakStarted::class, AdBreakStartedSerializer)
                contextual(PlayerEvent.AdBreakFinished::class, AdBreakFinishedSerializer)
                contextual(PlayerEvent.AdError::class, AdErrorSerializer)
                contextual(PlayerEvent.AdStarted::class, AdStartedSerializer)
                contextual(PlayerEvent.AdClicked::class, AdClickedSerializer)
                contextual(PlayerEvent.AdFinished::class, AdFinishedSerializer)
                contextual(PlayerEvent.AdLinearityChanged::class, AdLinearityChangedSerializer)
                // AdManifestLoad and AdManifestLoaded are distinct classes with distinct
                // serializers. Both later join the Event and PlayerEvent scopes. There each
                // serializer's descriptor serial name must be unique, because that name is what
                // "jvmType" carries and what decoding uses to choose between them.
                contextual(PlayerEvent.AdManifestLoad::class, AdManifestLoadSerializer)
                contextual(PlayerEvent.AdManifestLoaded::class, AdManifestLoadedSerializer)
                contextual(PlayerEvent.AdQuartile::class, AdQuartileSerializer)
                contextual(PlayerEvent.AdScheduled::class, AdScheduledSerializer)
                contextual(PlayerEvent.AdSkipped::class, AdSkippedSerializer)
                contextual(PlayerEvent.AudioPlaybackQualityChanged::class, AudioPlaybackQualityChangedSerializer)
                contextual(PlayerEvent.CastAvailable::class, CastAvailableSerializer)
                contextual(PlayerEvent.CastPaused::class, CastPausedSerializer)
                contextual(PlayerEvent.CastPlaybackFinished::class, CastPlaybackFinishedSerializer)
                contextual(PlayerEvent.CastPlaying::class, CastPlayingSerializer)
                contextual(PlayerEvent.CastStarted::class, CastStartedSerializer)
                contextual(PlayerEvent.CastStart::class, CastStartSerializer)
                contextual(PlayerEvent.CastStopped::class, CastStoppedSerializer)
                contextual(PlayerEvent.CastTimeUpdated::class, CastTimeUpdatedSerializer)
                contextual(PlayerEvent.CastWaitingForDevice::class, CastWaitingForDeviceSerializer)
                contextual(PlayerEvent.CueEnter::class, CueEnterSerializer)
                contextual(PlayerEvent.CueExit::class, CueExitSerializer)
                contextual(PlayerEvent.Destroy::class, DestroySerializer)
                contextual(PlayerEvent.DroppedVideoFrames::class, DroppedVideoFramesSerializer)
                contextual(PlayerEvent.DvrWindowExceeded::class, DvrWindowExceededSerializer)
                // PlayerEvent.Error and SourceEvent.Error share a simple name but are different
                // KClass keys. Both can therefore have exact-class entries in this module without
                // clashing.
                contextual(PlayerEvent.Error::class, PlayerErrorSerializer)
                // PlayerEvent.Warning and SourceEvent.Warning differ in the same way and are keyed
                // separately.
                contextual(PlayerEvent.Warning::class, PlayerWarningSerializer)
                contextual(PlayerEvent.FullscreenEnabled::class, FullscreenEnabledSerializer)
                contextual(PlayerEvent.FullscreenDisabled::class, FullscreenDisabledSerializer)
                contextual(PlayerEvent.FullscreenEnter::class, FullscreenEnterSerializer)
                contextual(PlayerEvent.FullscreenExit::class, FullscreenExitSerializer)
                contextual(PlayerEvent.Impression::class, ImpressionSerializer)
                contextual(PlayerEvent.LicenseValidated::class, LicenseValidatedSerializer)
                // PlayerEvent.Metadata is the event class and is handled by
                // MetadataEventSerializer. The Metadata type from the metadata package is a
                // different class, registered lower down with MetadataSerializer.
                contextual(PlayerEvent.Metadata::class, MetadataEventSerializer)
                contextual(PlayerEvent.Muted::class, MutedSerializer)
                contextual(
                    PlayerEvent.PictureInPictureAvailabilityChanged::class,
                    PictureInPictureAvailabilityChangedSerializer,
                )
                contextual(PlayerEvent.PictureInPictureEnter::class, PictureInPictureEnterSerializer)
                contextual(PlayerEvent.PictureInPictureExit::class, PictureInPictureExitSerializer)
                contextual(PlayerEvent.PlaybackFinished::class, PlaybackFinishedSerializer)
                contextual(PlayerEvent.Active::class, ActiveSerializer)
                contextual(PlayerEvent.Inactive::class, InactiveSerializer)
                // SourceAdded and SourceRemoved are nested in PlayerEvent. In the polymorphic pass
                // they are filed under PlayerEvent, not SourceEvent.
                contextual(PlayerEvent.SourceAdded::class, SourceAddedSerializer)
                contextual(PlayerEvent.SourceRemoved::class, SourceRemovedSerializer)
                contextual(PlayerEvent.Play::class, PlaySerializer)
                contextual(PlayerEvent.Playing::class, PlayingSerializer)
                contextual(PlayerEvent.Paused::class, PausedSerializer)
                contextual(PlayerEvent.PlaylistTransition::class, PlaylistTransitionSerializer)
                contextual(PlayerEvent.Ready::class, ReadySerializer)
                contextual(PlayerEvent.RenderFirstFrame::class, RenderFirstFrameSerializer)
                // Seek and Seeked, like TimeShift and TimeShifted below, are separate classes.
                // Their serial names must stay distinct inside the Event and PlayerEvent scopes.
                contextual(PlayerEvent.Seek::class, SeekSerializer)
                contextual(PlayerEvent.Seeked::class, SeekedSerializer)
                contextual(PlayerEvent.StallEnded::class, StallEndedSerializer)
                contextual(PlayerEvent.StallStarted::class, StallStartedSerializer)
                contextual(PlayerEvent.TimeChanged::class, TimeChangedSerializer)
                contextual(PlayerEvent.TimeShift::class, TimeShiftSerializer)
                contextual(PlayerEvent.TimeShifted::class, TimeShiftedSerializer)
                contextual(PlayerEvent.Unmuted::class, UnmutedSerializer)
                contextual(PlayerEvent.VideoPlaybackQualityChanged::class, VideoPlaybackQualityChangedSerializer)
                contextual(PlayerEvent.VideoSizeChanged::class, VideoSizeChangedSerializer)
                contextual(PlayerEvent.VrStereoChanged::class, VrStereoChangedSerializer)
                contextual(PlayerEvent.VrViewingDirectionChanged::class, VrViewingDirectionChangedSerializer)
                // VrViewingDirectionChanged and VrViewingDirectionChange are two event classes
                // with two serializers. contextual(kClass, serializer) ties the serializer's type
                // parameter to the class, and KSerializer is invariant in it. Pairing one class
                // with the other's serializer therefore does not compile unless their types are
                // compatible.
                contextual(PlayerEvent.VrViewingDirectionChange::class, VrViewingDirectionChangeSerializer)
                contextual(PlayerEvent.ScalingModeChanged::class, ScalingModeChangedSerializer)
                // SourceEvent classes start here. In the polymorphic pass they are filed under
                // Event and SourceEvent, not PlayerEvent. SourceEvent.AudioAdded is handled by
                // SourceAudioAddedSerializer, whose name differs from the class's simple name.
                contextual(SourceEvent.AudioAdded::class, SourceAudioAddedSerializer)
                // AudioAdded and AudioTrackAdded, like AudioChanged and AudioTrackChanged, are
                // separate classes in the same scopes. Each pair needs distinct serial names for
                // "jvmType" to tell them apart.
                contextual(SourceEvent.AudioTrackAdded::class, AudioTrackAddedSerializer)
                contextual(SourceEvent.AudioTrackChanged::class, AudioTrackChangedSerializer)
                contextual(SourceEvent.AudioChanged::class, AudioChangedSerializer)
                contextual(SourceEvent.AudioTracksChanged::class, AudioTracksChangedSerializer)
                contextual(
                    SourceEvent.AudioDownloadQualityChanged::class,
                    AudioDownloadQualityChangedSerializer,
                )
                contextual(SourceEvent.AudioQualityChanged::class, AudioQualityChangedSerializer)
                contextual(SourceEvent.AudioQualityAdded::class, AudioQualityAddedSerializer)
                contextual(SourceEvent.AudioQualityRemoved::class, AudioQualityRemovedSerializer)
                contextual(SourceEvent.AudioQualitiesChanged::class, AudioQualitiesChangedSerializer)
                contextual(SourceEvent.AudioRemoved::class, AudioRemovedSerializer)
                contextual(SourceEvent.AudioTrackRemoved::class, AudioTrackRemovedSerializer)
                contextual(SourceEvent.DownloadFinished::class, DownloadFinishedSerializer)
                contextual(SourceEvent.DrmDataParsed::class, DrmDataParsedSerializer)
                contextual(SourceEvent.DurationChanged::class, DurationChangedSerializer)
                contextual(SourceEvent.Error::class, SourceErrorSerializer)
                contextual(SourceEvent.Warning::class, SourceWarningSerializer)
                contextual(SourceEvent.Load::class, LoadSerializer)
                contextual(SourceEvent.Loaded::class, LoadedSerializer)
                contextual(SourceEvent.Unloaded::class, UnloadedSerializer)
                contextual(SourceEvent.MetadataParsed::class, MetadataParsedSerializer)
                // Subtitle events come in track-named and short-named variants, for example
                // SubtitleTrackAdded and SubtitleAdded. Each variant has its own serializer and
                // its own registrations in both passes.
                contextual(SourceEvent.SubtitleTrackAdded::class, SubtitleTrackAddedSerializer)
                contextual(SourceEvent.SubtitleAdded::class, SubtitleAddedSerializer)
                contextual(SourceEvent.SubtitleTrackChanged::class, SubtitleTrackChangedSerializer)
                contextual(SourceEvent.SubtitleChanged::class, SubtitleChangedSerializer)
                contextual(SourceEvent.SubtitleTrackRemoved::class, SubtitleTrackRemovedSerializer)
                contextual(SourceEvent.SubtitleRemoved::class, SubtitleRemovedSerializer)
                contextual(SourceEvent.SubtitleTracksChanged::class, SubtitleTracksChangedSerializer)
                contextual(
                    SourceEvent.VideoDownloadQualityChanged::class,
                    VideoDownloadQualityChangedSerializer,
                )
                // VideoQualityChanged, VideoQualityAdded, VideoQualityRemoved and
                // VideoQualitiesChanged are SourceEvent classes. VideoPlaybackQualityChanged,
                // registered above, belongs to PlayerEvent.
                contextual(SourceEvent.VideoQualityChanged::class, VideoQualityChangedSerializer)
                contextual(SourceEvent.VideoQualityAdded::class, VideoQualityAddedSerializer)
                contextual(SourceEvent.VideoQualityRemoved::class, VideoQualityRemovedSerializer)
                contextual(SourceEvent.VideoQualitiesChanged::class, VideoQualitiesChangedSerializer)

                // register non-serializable events as their base types
                contextual(Event::class, PolymorphicSerializer(Event::class))
                // A PolymorphicSerializer here means that asking this module for PlayerEvent by
                // exact class returns a serializer that writes "jvmType" plus the concrete event's
                // fields. On reading, it resolves the subclass only among classes filed under
                // PlayerEvent by registerPolymorphic. Example: a PlayerEvent.Muted value encoded
                // as PlayerEvent yields an object whose "jvmType" holds MutedSerializer's serial
                // name. Decoding that object as SourceEvent throws, because Muted is filed under
                // Event and PlayerEvent only.
                contextual(PlayerEvent::class, PolymorphicSerializer(PlayerEvent::class))
                // SourceEvent works the same way, limited to classes filed under SourceEvent.
                // Event, registered just above, accepts both groups because every event below is
                // also filed under Event.
                contextual(SourceEvent::class, PolymorphicSerializer(SourceEvent::class))

                // InternalSourceItem is the import alias for the core Player class. It is resolved
                // by exact class here and is also filed under InternalSource and Source in the
                // polymorphic pass.
                contextual(InternalSourceItem::class, InternalSourceItemSerializer)
                contextual(SubtitleTrack::class, SubtitleTrackSerializer)
                contextual(MediaTrackRole::class, MediaTrackRoleSerializer)
                // VideoQuality and AudioQuality are resolvable by exact class here and are also
                // the two subclasses of the Quality scope below. The declared type decides the
                // path: as VideoQuality the value is written without "jvmType", as Quality with
                // it.
                contextual(VideoQuality::class, VideoQualitySerializer)
                // AudioTrack, SubtitleTrack and MediaTrackRole have exact-class entries only. No
                // polymorphic scope is opened for them, so they cannot be decoded through a base
                // type.
                contextual(AudioTrack::class, AudioTrackSerializer)
                contextual(Thumbnail::class, ThumbnailSerializer)
                contextual(ViewingDirection::class, ViewingDirectionSerializer)
                // None of the configuration entries from here on is used unless a caller or
                // another serializer asks the module for that exact class, or a property is marked
                // @Contextual.
                contextual(PlayerConfig::class, PlayerConfigSerializer)
                // These are the same SourceConfig and OfflineSourceConfig entries as in the source
                // and offline instances. This instance therefore resolves SourceConfig with the
                // same serializer as sourceJsonSerializer.
                contextual(SourceConfig::class, SourceConfigSerializer)
                contextual(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                contextual(AudioQuality::class, AudioQualitySerializer)
                // Uri is an Android framework class without a generated serializer. Among the four
                // instances, only this module resolves it, through UriSerializer; the other three
                // fail a lookup for Uri.
                contextual(Uri::class, UriSerializer)
                contextual(StyleConfig::class, StyleConfigSerializer)
                // Each configuration type from PlaybackConfig to BufferConfig needs its own line.
                // Registering PlayerConfig gives no entry for the types it refers to.
                contextual(PlaybackConfig::class, PlaybackConfigSerializer)
                contextual(LicensingConfig::class, LicensingConfigSerializer)
                contextual(AdvertisingConfig::class, AdvertisingConfigSerializer)
                contextual(RemoteControlConfig::class, RemoteControlConfigSerializer)
                contextual(AdaptationConfig::class, AdaptationConfigSerializer)
                contextual(LiveConfig::class, LiveConfigSerializer)
                contextual(TweaksConfig::class, TweaksConfigSerializer)
                contextual(BufferConfig::class, BufferConfigSerializer)
                contextual(ThumbnailTrack::class, ThumbnailTrackSerializer)
                contextual(VrConfig::class, VrConfigSerializer)
                contextual(AdItem::class, AdItemSerializer)
                // LowLatencyConfig, SynchronizationConfigEntry and LowLatencySynchronizationConfig
                // are registered separately. A lookup for one of them succeeds only by its exact
                // class.
                contextual(LowLatencyConfig::class, LowLatencyConfigSerializer)
                contextual(SynchronizationConfigEntry::class, SynchronizationConfigEntrySerializer)
                // The two DeviceDescription subclasses are listed here by exact class. They also
                // form the DeviceDescription polymorphic scope further down, where "jvmType" tells
                // ModelName and DeviceName apart.
                contextual(DeviceDescription.ModelName::class, DeviceModelNameSerializer)
                contextual(DeviceDescription.DeviceName::class, DeviceNameSerializer)
                contextual(BufferMediaTypeConfig::class, BufferMediaTypeConfigSerializer)
                contextual(VrViewingWindowConfig::class, VrViewingWindowConfigSerializer)
                contextual(AdSource::class, AdSourceSerializer)
                contextual(LowLatencySynchronizationConfig::class, LowLatencySynchronizationConfigSerializer)
                // Bitmap is another Android framework class. Among these instances it is
                // resolvable only here, through BitmapSerializer.
                contextual(Bitmap::class, BitmapSerializer)
                contextual(SeekPosition::class, SeekPositionSerializer)
                // Each Internal* ad type in this group is also filed under public ad types in the
                // polymorphic pass. A value declared as the public type, for example Ad, therefore
                // still reaches the internal serializer through "jvmType".
                contextual(InternalAdBreak::class, InternalAdBreakSerializer)
                contextual(InternalAdConfig::class, InternalAdConfigSerializer)
                // AdTag has only this exact-class entry and is not placed in any polymorphic
                // scope. It cannot be decoded through a base type.
                contextual(AdTag::class, AdTagSerializer)
                contextual(InternalAdConfigEntry::class, InternalAdConfigEntrySerializer)
                contextual(InternalAdTagConfig::class, InternalAdTagConfigSerializer)
                contextual(InternalAdData::class, InternalAdDataSerializer)
                contextual(InternalLinearAd::class, InternalLinearAdSerializer)
                contextual(InternalOverlayAd::class, InternalOverlayAdSerializer)
                // AdSystem, Advertiser, Creative, UniversalAdId and AdSurvey are contextual only;
                // none of them is placed in a polymorphic scope.
                contextual(AdSystem::class, AdSystemSerializer)
                contextual(Advertiser::class, AdvertiserSerializer)
                contextual(AdvertisingConfig::class, AdvertisingConfigSerializer)
                contextual(Creative::class, CreativeSerializer)
                contextual(UniversalAdId::class, UniversalAdIdSerializer)
                contextual(AdSurvey::class, AdSurveySerializer)
                contextual(AnalyticsLicenseData::class, AnalyticsLicenseDataSerializer)
                contextual(DrmData::class, DrmDataSerializer)
                // The ID3 frame, date-range, event-message and SCTE entries let each metadata
                // entry type be resolved by exact class. The same serializer objects are reused in
                // the Metadata.Entry and Id3Frame scopes below. A frame is therefore written with
                // the same fields whether reached by its own class or through a base type; the
                // polymorphic path only adds "jvmType".
                contextual(ApicFrame::class, ApicFrameSerializer)
                contextual(BinaryFrame::class, BinaryFrameSerializer)
                contextual(ChapterFrame::class, ChapterFrameSerializer)
                contextual(ChapterTocFrame::class, ChapterTocFrameSerializer)
                contextual(CommentFrame::class, CommentFrameSerializer)
                contextual(DateRangeMetadata::class, DateRangeMetadataSerializer)
                contextual(EventMessage::class, EventMessageSerializer)
                contextual(GeobFrame::class, GeobFrameSerializer)
                contextual(PrivFrame::class, PrivFrameSerializer)
                contextual(ScteMessage::class, ScteMessageSerializer)
                // Metadata is resolved by MetadataSerializer. Metadata.Entry, nested in Metadata,
                // gets its own polymorphic scope next, and that scope is where entry "jvmType"
                // values are looked up.
                contextual(Metadata::class, MetadataSerializer)
                contextual(CastPayload::class, CastPayloadSerializer)

                // Metadata.Entry scope. The three non-ID3 types are added directly here, and the
                // nine ID3 frame types join through registerPolymorphic below. The scope ends up
                // with twelve subclasses whose serial names must all differ. Opening the same base
                // more than once is allowed; the builder merges the subclasses.
                polymorphic(Metadata.Entry::class) {
                    // Decoding an entry whose "jvmType" matches none of the twelve serial names
                    // throws a SerializationException, since this scope has no default
                    // deserializer.
                    subclass(DateRangeMetadata::class, DateRangeMetadataSerializer)
                    subclass(EventMessage::class, EventMessageSerializer)
                    subclass(ScteMessage::class, ScteMessageSerializer)
                }

                // Each ID3 frame is filed under both Metadata.Entry and Id3Frame, so it decodes
                // whether the caller asks for a general metadata entry or specifically for an ID3
                // frame. Because the vararg is typed KClass<in T>, the compiler checks that
                // ApicFrame is a subtype of both.
                registerPolymorphic(ApicFrame::class, ApicFrameSerializer, Metadata.Entry::class, Id3Frame::class)
                registerPolymorphic(
                    BinaryFrame::class,
                    BinaryFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )
                registerPolymorphic(
                    ChapterFrame::class,
                    ChapterFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )
                registerPolymorphic(
                    ChapterTocFrame::class,
                    ChapterTocFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )
                registerPolymorphic(
                    CommentFrame::class,
                    CommentFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )
                registerPolymorphic(GeobFrame::class, GeobFrameSerializer, Metadata.Entry::class, Id3Frame::class)
                registerPolymorphic(PrivFrame::class, PrivFrameSerializer, Metadata.Entry::class, Id3Frame::class)
                // TextInformationFrame and UrlLinkFrame have no exact-class entry above. They are
                // reachable only through the Metadata.Entry and Id3Frame scopes.
                registerPolymorphic(
                    TextInformationFrame::class,
                    TextInformationFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )
                registerPolymorphic(
                    UrlLinkFrame::class,
                    UrlLinkFrameSerializer,
                    Metadata.Entry::class,
                    Id3Frame::class,
                )

                // A value declared as DeviceDescription is written with "jvmType" holding the
                // serial name of either DeviceModelNameSerializer or DeviceNameSerializer, and
                // decoding picks the matching one.
                polymorphic(DeviceDescription::class) {
                    subclass(DeviceDescription.ModelName::class, DeviceModelNameSerializer)
                    subclass(DeviceDescription.DeviceName::class, DeviceNameSerializer)
                }

                // InternalOverlayAd and InternalLinearAd below share the Ad scope, so a value
                // declared as Ad is told apart on decoding only by its "jvmType". Each is the
                // single subclass of its own narrower scope: OverlayAd holds only
                // InternalOverlayAd, and LinearAd only InternalLinearAd.
                registerPolymorphic(
                    InternalOverlayAd::class,
                    InternalOverlayAdSerializer,
                    Ad::class,
                    OverlayAd::class,
                )
                registerPolymorphic(
                    InternalLinearAd::class,
                    InternalLinearAdSerializer,
                    Ad::class,
                    LinearAd::class,
                )
                // The AdBreak scope receives InternalAdBreak here and InternalAdConfig in the next
                // call. Decoding an AdBreak chooses between those two by serial name, so their
                // serializers' names must differ.
                registerPolymorphic(InternalAdBreak::class, InternalAdBreakSerializer, AdBreak::class)
                // InternalAdConfig is filed under eight base types. Because the vararg is typed
                // KClass<in T>, the call compiles only if InternalAdConfig is a subtype of every
                // one of them. Traced through, the AdConfig scope ends up holding
                // InternalAdConfig, InternalAdConfigEntry and InternalAdTagConfig, while
                // ImaAdBreak holds only InternalAdConfig.
                registerPolymorphic(
                    InternalAdConfig::class,
                    InternalAdConfigSerializer,
                    AdConfig::class,
                    AdBreak::class,
                    AdTagConfig::class,
                    AdBreakConfig::class,
                    ImaAdTagConfig::class,
                    ImaAdBreakConfig::class,
                    ImaAdBreak::class,
                    InternalAdTagConfig::class,
                )
                // InternalAdConfigEntry joins only the AdConfig scope. It can be decoded as
                // AdConfig but not as any of the tag or break configuration types.
                registerPolymorphic(
                    InternalAdConfigEntry::class,
                    InternalAdConfigEntrySerializer,
                    AdConfig::class,
                )
                // InternalAdTagConfig shares the AdTagConfig, AdBreakConfig, ImaAdTagConfig and
                // ImaAdBreakConfig scopes with InternalAdConfig. The InternalAdTagConfig scope
                // holds both as well. In each of these scopes the two serializers need different
                // serial names, or building the module throws.
                registerPolymorphic(
                    InternalAdTagConfig::class,
                    InternalAdTagConfigSerializer,
                    AdConfig::class,
                    AdTagConfig::class,
                    AdBreakConfig::class,
                    ImaAdTagConfig::class,
                    ImaAdBreakConfig::class,
                    InternalAdTagConfig::class,
                )

                // AdData and VastAdData each have the single subclass InternalAdData. Any AdData
                // or VastAdData read from JSON must carry InternalAdDataSerializer's serial name
                // as "jvmType".
                polymorphic(AdData::class) {
                    subclass(InternalAdData::class, InternalAdDataSerializer)
                }

                // One class may sit under several bases. Each base keeps its own
                // class-to-serializer and name-to-serializer mappings.
                polymorphic(VastAdData::class) {
                    subclass(InternalAdData::class, InternalAdDataSerializer)
                }

                // Filing the aliased core Player class under InternalSource and Source lets a
                // value declared as either type be written and read polymorphically. It is the
                // only subclass in both scopes.
                registerPolymorphic(
                    InternalSourceItem::class,
                    InternalSourceItemSerializer,
                    InternalSource::class,
                    Source::class,
                )

                // Same single-subclass SourceConfig scope as in the source and offline instances.
                // All three instances agree on how an OfflineSourceConfig is tagged.
                polymorphic(SourceConfig::class) {
                    subclass(OfflineSourceConfig::class, OfflineSourceConfigSerializer)
                }

                // Quality scope with exactly AudioQuality and VideoQuality. A value declared as
                // Quality is written with the serial name of one of these two serializers, and
                // decoding picks the matching one, so the two names must differ.
                polymorphic(Quality::class) {
                    // The Quality scope is the only place where AudioQuality and VideoQuality get
                    // a discriminator. Reached by their own classes through the entries above,
                    // they carry none.
                    subclass(AudioQuality::class, AudioQualitySerializer)
                    subclass(VideoQuality::class, VideoQualitySerializer)
                }

                polymorphic(DeviceDescription::class) {
                    subclass(DeviceDescription.ModelName::class, DeviceModelNameSerializer)
                    subclass(DeviceDescription.DeviceName::class, DeviceNameSerializer)
                }

                // The polymorphic pass for events starts here. Each PlayerEvent class listed in
                // the contextual pass is filed under Event and PlayerEvent with the same
                // serializer object as its exact-class entry. An event is therefore written the
                // same way through either path, apart from the added "jvmType" key.
                registerPolymorphic(
                    PlayerEvent.AdBreakStarted::class,
                    AdBreakStartedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.AdBreakFinished::class,
                    AdBreakFinishedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.AdError::class,
                    AdErrorSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.AdStarted::class,
                    AdStartedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.AdClicked::class,
                    AdClickedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.AdFinished::class,
                    AdFinishedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdLinearityChanged::class,
                    AdLinearityChangedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdManifestLoad::class,
                    AdManifestLoadSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdManifestLoaded::class,
                    AdManifestLoadedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdQuartile::class,
                    AdQuartileSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdScheduled::class,
                    AdScheduledSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.AdSkipped::class,
                    AdSkippedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                // AudioPlaybackQualityChanged is filed under PlayerEvent, while the other audio
                // quality events further down go under SourceEvent. Decoding an audio quality
                // event as PlayerEvent can match only this one.
                registerPolymorphic(
                    PlayerEvent.AudioPlaybackQualityChanged::class,
                    AudioPlaybackQualityChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.CastAvailable::class,
                    CastAvailableSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.CastPaused::class,
                    CastPausedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CastPlaybackFinished::class,
                    CastPlaybackFinishedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.CastPlaying::class,
                    CastPlayingSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CastStarted::class,
                    CastStartedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CastStart::class,
                    CastStartSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CastStopped::class,
                    CastStoppedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CastTimeUpdated::class,
                    CastTimeUpdatedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.CastWaitingForDevice::class,
                    CastWaitingForDeviceSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.CueEnter::class,
                    CueEnterSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.CueExit::class,
                    CueExitSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Destroy::class,
                    DestroySerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.DroppedVideoFrames::class,
                    DroppedVideoFramesSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.DvrWindowExceeded::class,
                    DvrWindowExceededSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                // PlayerEvent.Error is filed under PlayerEvent, and SourceEvent.Error further down
                // under SourceEvent. Both coexist in the shared Event scope: encoding finds the
                // serializer by runtime KClass, decoding by serial name. Their two serial names
                // must therefore differ, or the builder throws IllegalArgumentException for two
                // serializers with one name.
                registerPolymorphic(
                    PlayerEvent.Error::class,
                    PlayerErrorSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Warning::class,
                    PlayerWarningSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.FullscreenEnabled::class,
                    FullscreenEnabledSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.FullscreenDisabled::class,
                    FullscreenDisabledSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.FullscreenEnter::class,
                    FullscreenEnterSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.FullscreenExit::class,
                    FullscreenExitSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.Impression::class,
                    ImpressionSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.LicenseValidated::class,
                    LicenseValidatedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                // PlayerEvent.Metadata in the event scopes is unrelated to the Metadata.Entry
                // scope opened earlier. A metadata event object and a metadata entry object are
                // decoded through different bases.
                registerPolymorphic(
                    PlayerEvent.Metadata::class,
                    MetadataEventSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Muted::class,
                    MutedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.PictureInPictureAvailabilityChanged::class,
                    PictureInPictureAvailabilityChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.PictureInPictureEnter::class,
                    PictureInPictureEnterSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.PictureInPictureExit::class,
                    PictureInPictureExitSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.PlaybackFinished::class,
                    PlaybackFinishedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.Active::class,
                    ActiveSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Inactive::class,
                    InactiveSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                // SourceAdded and SourceRemoved go into the PlayerEvent scope. Decoding them as
                // SourceEvent fails even though their names mention a source.
                registerPolymorphic(
                    PlayerEvent.SourceAdded::class,
                    SourceAddedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.SourceRemoved::class,
                    SourceRemovedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                // Encoding looks up the value's exact runtime class in the scope. Only instances
                // whose class is exactly PlayerEvent.Play are written by PlaySerializer through
                // Event or PlayerEvent.
                registerPolymorphic(
                    PlayerEvent.Play::class,
                    PlaySerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Playing::class,
                    PlayingSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Paused::class,
                    PausedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.PlaylistTransition::class,
                    PlaylistTransitionSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.Ready::class,
                    ReadySerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.RenderFirstFrame::class,
                    RenderFirstFrameSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.Seek::class,
                    SeekSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Seeked::class,
                    SeekedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.StallEnded::class,
                    StallEndedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.StallStarted::class,
                    StallStartedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.TimeChanged::class,
                    TimeChangedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.TimeShift::class,
                    TimeShiftSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.TimeShifted::class,
                    TimeShiftedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.Unmuted::class,
                    UnmutedSerializer,
                    Event::class,
                    PlayerEvent::class
                )
                registerPolymorphic(
                    PlayerEvent.VideoPlaybackQualityChanged::class,
                    VideoPlaybackQualityChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.VideoSizeChanged::class,
                    VideoSizeChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.VrStereoChanged::class,
                    VrStereoChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.VrViewingDirectionChanged::class,
                    VrViewingDirectionChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                // Both VR direction classes are filed in the same two scopes, and decoding chooses
                // between them solely by serial name. A JSON object tagged for one cannot be read
                // as the other.
                registerPolymorphic(
                    PlayerEvent.VrViewingDirectionChange::class,
                    VrViewingDirectionChangeSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                registerPolymorphic(
                    PlayerEvent.ScalingModeChanged::class,
                    ScalingModeChangedSerializer,
                    Event::class,
                    PlayerEvent::class,
                )
                // Source event registrations start here. Each is filed under Event and
                // SourceEvent, so the Event scope holds both the player and the source groups. Its
                // serial names must be unique across all of them.
                registerPolymorphic(
                    SourceEvent.AudioAdded::class,
                    SourceAudioAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioTrackAdded::class,
                    AudioTrackAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioTrackChanged::class,
                    AudioTrackChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioChanged::class,
                    AudioChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioTracksChanged::class,
                    AudioTracksChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioDownloadQualityChanged::class,
                    AudioDownloadQualityChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioQualityChanged::class,
                    AudioQualityChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioQualityAdded::class,
                    AudioQualityAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioQualityRemoved::class,
                    AudioQualityRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioQualitiesChanged::class,
                    AudioQualitiesChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioRemoved::class,
                    AudioRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.AudioTrackRemoved::class,
                    AudioTrackRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.DownloadFinished::class,
                    DownloadFinishedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.DrmDataParsed::class,
                    DrmDataParsedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.DurationChanged::class,
                    DurationChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                // Counterpart of PlayerEvent.Error. Decoding an error object as Event relies
                // solely on "jvmType" to choose between the two classes.
                registerPolymorphic(
                    SourceEvent.Error::class,
                    SourceErrorSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.Warning::class,
                    SourceWarningSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                // Load, Loaded and Unloaded are in the Event and SourceEvent scopes only, so
                // decoding any of them as PlayerEvent fails.
                registerPolymorphic(
                    SourceEvent.Load::class,
                    LoadSerializer,
                    Event::class,
                    SourceEvent::class
                )
                registerPolymorphic(
                    SourceEvent.Loaded::class,
                    LoadedSerializer,
                    Event::class,
                    SourceEvent::class
                )
                registerPolymorphic(
                    SourceEvent.Unloaded::class,
                    UnloadedSerializer,
                    Event::class,
                    SourceEvent::class
                )
                // MetadataParsed is a SourceEvent. An object tagged with it decodes as SourceEvent
                // or Event, while one tagged with PlayerEvent.Metadata decodes as PlayerEvent or
                // Event.
                registerPolymorphic(
                    SourceEvent.MetadataParsed::class,
                    MetadataParsedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleTrackAdded::class,
                    SubtitleTrackAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleAdded::class,
                    SubtitleAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleTrackChanged::class,
                    SubtitleTrackChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleChanged::class,
                    SubtitleChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleTrackRemoved::class,
                    SubtitleTrackRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleRemoved::class,
                    SubtitleRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.SubtitleTracksChanged::class,
                    SubtitleTracksChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.VideoDownloadQualityChanged::class,
                    VideoDownloadQualityChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.VideoQualityChanged::class,
                    VideoQualityChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.VideoQualityAdded::class,
                    VideoQualityAddedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                registerPolymorphic(
                    SourceEvent.VideoQualityRemoved::class,
                    VideoQualityRemovedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
                // Last event registration. A conflicting serializer or duplicate serial name
                // anywhere in this block throws while the block runs, inside the lazy initializer.
                // In that case the first read of playerEventJsonSerializer fails, and so does each
                // retry.
                registerPolymorphic(
                    SourceEvent.VideoQualitiesChanged::class,
                    VideoQualitiesChangedSerializer,
                    Event::class,
                    SourceEvent::class,
                )
            }
        // Kept identical to the other three instances. A SourceConfig written by
        // sourceJsonSerializer and one written here share the discriminator key and default
        // handling.
        encodeDefaults = true
        classDiscriminator = "jvmType"
        ignoreUnknownKeys = true
    }
}

// Registers serializedClass as a polymorphic subclass of each of the given super classes.
private fun <T : Any> SerializersModuleBuilder.registerPolymorphic(
    serializedClass: KClass<T>,
    serializer: KSerializer<T>,
    vararg registerOnSuperClasses: KClass<in T>,
) {
    // Runs once per listed super class; an empty vararg registers nothing and raises no error.
    // Each iteration opens a fresh polymorphic block for that base. The module builder merges it
    // with earlier blocks for the same base, so calls for several subclasses of one base
    // accumulate.
    registerOnSuperClasses.forEach {
        // polymorphic(it) is given no base serializer, so the base class itself is not added as a
        // subclass; only serializedClass is. When the Json is later created, a subclass serializer
        // whose descriptor is of primitive or enum kind is rejected, because the discriminator
        // needs an object to go into.
        polymorphic(it) {
            // Records the serializer under serializedClass for encoding and under
            // serializer.descriptor.serialName for decoding. The builder throws if this base
            // already maps serializedClass to a different serializer, or maps another class to the
            // same serial name. Registering the identical serializer again is accepted.
            subclass(serializedClass, serializer)
        }
    }
}
