package com.bitmovin.player.core.offline

import android.content.Context
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.common.util.Util
import com.bitmovin.media3.datasource.cache.CacheDataSource
import com.bitmovin.player.core.download.DownloadManagerCache
import com.bitmovin.player.core.storage.TrackStateFileProvider
import com.bitmovin.player.offline.OfflineContent
import java.io.File

/** Where an offline content keeps its downloads and states: all under its own folder. */
internal object OfflineContentUtils {
    @JvmStatic
    fun getFolder(offlineContent: OfflineContent): String =
        File(offlineContent.rootFolder, offlineContent.contentID).path

    /** The engine's cache of the downloaded data. */
    @JvmStatic
    fun getDownloadDirectory(offlineContent: OfflineContent) = File(getFolder(offlineContent), "downloads")

    @JvmStatic
    fun getTrackStateFile(offlineContent: OfflineContent) = File(getFolder(offlineContent), "tracks.state")

    /** The three state files of the content's download manager: pause state, completed count and weight. */
    @JvmStatic
    fun getDownloadStateFile(offlineContent: OfflineContent) = File(getFolder(offlineContent), "download.state")

    @JvmStatic
    fun getCompletedCountFile(offlineContent: OfflineContent) = File(getFolder(offlineContent), "completed.count")

    @JvmStatic
    fun getCompletedWeightFile(offlineContent: OfflineContent) = File(getFolder(offlineContent), "completed.weight")

    /** Download ids start with it, so the downloads of several contents can share one index. */
    @JvmStatic
    fun getContentIdPrefix(offlineContent: OfflineContent) = "${offlineContent.contentID}:"

    @JvmStatic
    fun userAgent(context: Context): String = Util.getUserAgent(context, "OfflinePlayer")
}

/** The thumbnail track's url, which the cues' image paths are relative to. */
internal fun OfflineContent.getCueSource(): String? = sourceConfig.thumbnailTrack?.url

/** The content's offline DRM licence, kept in a DrmStorage. */
internal fun OfflineContent.getDrmLicenseFile() = File(OfflineContentUtils.getFolder(this), "drm.license")

/** The folder of the content's data, named when it cannot be read or written. */
internal fun OfflineContent.getDataFile() = File(OfflineContentUtils.getFolder(this))

/**
 * Reads the content's downloaded data from its folder, under the keys it was downloaded with, and
 * nothing from the network.
 */
internal fun OfflineContent.createOfflineDataSourceFactory(): CacheDataSource.Factory = CacheDataSource.Factory()
    .setCache(DownloadManagerCache.getCache(OfflineContentUtils.getDownloadDirectory(this)))
    .apply { resourceIdentifierCallback?.let { setCacheKeyFactory(createResourceIdentifierResolver(it)) } }

/** The streams kept for the content (its track state): those that its offline playback keeps to. */
internal fun OfflineContent.getStreamKeys(): List<StreamKey> =
    TrackStateFileProvider.provide(OfflineContentUtils.getTrackStateFile(this)).read(*OfflineSourceFactory.trackStateParsers)
        .mapNotNull { it.serializer as? StreamKey }
