package com.bitmovin.player.core.persistence

import com.bitmovin.player.api.drm.PrepareLicenseCallback
import com.bitmovin.player.api.drm.PrepareMessageCallback
import com.bitmovin.player.api.offline.ResourceIdentifierCallback
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.serializer.SourceConfigSerializer
import kotlinx.serialization.Serializable
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** The DRM callbacks of an offline content's Widevine config. */
internal class DrmCallbacks(
    val prepareMessageCallback: PrepareMessageCallback?,
    val prepareLicenseCallback: PrepareLicenseCallback?,
)

internal class DrmCallbackHandler(val drmCallbacks: DrmCallbacks)

/** The callbacks that an offline content was given: code, which is not serialized. */
internal class OfflineContentConfig(
    val resourceIdentifierCallback: ResourceIdentifierCallback?,
    val drmCallbackHandler: DrmCallbackHandler,
)

/** Which callbacks the content was given, so that whoever restores it knows what to give again. */
@Serializable
internal class SerializableOfflineContentConfig(
    val hasResourceIdentifierCallback: Boolean,
    val hasPrepareMessageCallback: Boolean,
    val hasPrepareLicenseCallback: Boolean,
) {
    companion object {
        fun from(config: OfflineContentConfig) = SerializableOfflineContentConfig(
            config.resourceIdentifierCallback != null,
            config.drmCallbackHandler.drmCallbacks.prepareMessageCallback != null,
            config.drmCallbackHandler.drmCallbacks.prepareLicenseCallback != null,
        )
    }
}

/** An offline content as it is kept in each of its download requests. */
@Serializable
internal class SerializableOfflineContent(
    val contentId: String,
    val rootFolder: String,
    @Serializable(with = SourceConfigSerializer::class)
    val sourceConfig: SourceConfig,
    val offlineContentConfig: SerializableOfflineContentConfig,
)

/** Compresses the serialized content (gzip). */
internal object OfflineContentCodec {
    fun encode(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
}
