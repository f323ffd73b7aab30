/*
 * Turns an OfflineContent into bytes for storage. A serializable snapshot is built from its
 * content id, root folder and source config. To that is added an offline config holding its
 * resource identifier callback and any Widevine DRM callbacks. The snapshot is encoded as JSON
 * with the shared JsonProvider, turned into UTF-8 bytes, and passed through
 * OfflineContentCodec.encode.
 */
package com.bitmovin.player.core.offline

import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.core.persistence.DrmCallbackHandler
import com.bitmovin.player.core.persistence.DrmCallbacks
import com.bitmovin.player.core.persistence.OfflineContentCodec
import com.bitmovin.player.core.persistence.OfflineContentConfig
import com.bitmovin.player.core.persistence.SerializableOfflineContent
import com.bitmovin.player.core.persistence.SerializableOfflineContentConfig
import com.bitmovin.player.core.serialization.JsonProvider
import com.bitmovin.player.offline.OfflineContent

import kotlinx.serialization.encodeToString

private fun buildOfflineContentConfig(offlineContent: OfflineContent): OfflineContentConfig {
    val callback = offlineContent.resourceIdentifierCallback
    // A missing or non-Widevine DRM config yields null here, so both DRM callbacks end up null.
    val drmConfig = offlineContent.sourceConfig.drmConfig as? WidevineConfig
    val drmCallbacks = DrmCallbacks(
        prepareMessageCallback = drmConfig?.prepareMessageCallback,
        prepareLicenseCallback = drmConfig?.prepareLicenseCallback
    )

    val callbackHandler = DrmCallbackHandler(drmCallbacks)

    return OfflineContentConfig(callback, callbackHandler)
}

private fun buildSerializableContent(offlineContent: OfflineContent): SerializableOfflineContent {
    return SerializableOfflineContent(
        contentId = offlineContent.contentID,
        rootFolder = offlineContent.rootFolder,
        sourceConfig = offlineContent.sourceConfig,
        offlineContentConfig = SerializableOfflineContentConfig.from(buildOfflineContentConfig(offlineContent))
    )
}

/**
 * Order is JSON, then UTF-8 bytes, then the codec; reading stored content must reverse these
 * steps.
 */
internal fun OfflineContent.serializeContent(): ByteArray =
    JsonProvider.json.encodeToString(
        buildSerializableContent(this)
    ).toByteArray(Charsets.UTF_8).let { contentInfoJsonBytes ->
        OfflineContentCodec.encode(contentInfoJsonBytes)
    }
