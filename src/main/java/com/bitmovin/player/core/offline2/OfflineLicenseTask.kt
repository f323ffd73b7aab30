package com.bitmovin.player.core.offline2

import android.net.Uri
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.cache.Cache
import com.bitmovin.media3.datasource.cache.CacheDataSource
import com.bitmovin.media3.exoplayer.dash.DashUtil
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import com.bitmovin.media3.exoplayer.hls.HlsMediaSource
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable
import com.bitmovin.media3.exoplayer.smoothstreaming.manifest.SsManifest
import com.bitmovin.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.offline.ResourceIdentifierCallback
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.dash2.OffsetDashManifestParser
import com.bitmovin.player.core.datasource.ConfigurableHttpDataSourceFactory
import com.bitmovin.player.core.download.DownloadManagerCache
import com.bitmovin.player.core.drm.DrmLicenseStoreProvider
import com.bitmovin.player.core.drm.DrmStorage
import com.bitmovin.player.core.util.DrmLicenseUtil
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.media.createMediaItem
import com.bitmovin.player.core.messages.OfflineWarningCallback
import com.bitmovin.player.core.messages.SourceInfoCallback
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.OffThreadDownloadHelper
import com.bitmovin.player.core.offline.OfflineSourceFactory
import com.bitmovin.player.core.offline.createResourceIdentifierResolver
import com.bitmovin.player.core.offline.OfflineContentUtils.getDownloadDirectory
import com.bitmovin.player.core.offline.getDrmLicenseFile
import com.bitmovin.player.core.offline.OfflineContentUtils.getTrackStateFile
import com.bitmovin.player.core.offline2.OfflineTrackUtils.findFormatInDownloadHelper
import com.bitmovin.player.core.offline2.OfflineTrackUtils.findSmoothFormat
import com.bitmovin.player.core.offline2.OfflineTrackUtils.getRepresentation
import com.bitmovin.player.core.offline2.OfflineTrackUtils.getAdaptationSetType
import com.bitmovin.player.core.offline2.OfflineTrackUtils.logger
import com.bitmovin.player.core.storage.TrackStateFileProvider
import com.bitmovin.player.offline.OfflineContent

/**
 * A runnable task responsible for updating the DRM license of a [OfflineContent].
 *
 * @property userAgent The user-agent to be used for http requests like fetching the DRM license.
 * @property removeEmptyLicense Whether to remove a DRM license if all streams of a content have been removed.
 * @property streamKeys The configured stream keys. If provided only renditions compatible with these keys should be considered for the DRM license fetching.
 */
internal class OfflineLicenseTask(
    private val offlineContent: OfflineContent,
    private val userAgent: String,
    private val removeEmptyLicense: Boolean = true,
    private val streamKeys: List<StreamKey>? = null,
    private val sourceWarningCallback: WarningCallback,
    private val sourceInfoCallback: SourceInfoCallback,
    private val offlineWarningCallback: OfflineWarningCallback,
) : Runnable {

    interface LicenseCallback {
        fun onLicenseUpdated(contentId: String, updated: Boolean)
        fun onLicenseError(contentId: String, exception: Exception)
    }

    private var listener: LicenseCallback? = null

    fun setListener(listener: LicenseCallback?) {
        this.listener = listener
    }

    /**
     * Updates the DRM license of the offline content with the provided metadata.
     */
    fun updateDrmLicense(): Boolean {
        // Only Widevine configs are handled. A missing config or any other DRM system returns
        // false without reading or touching storage.
        val drmConfig = offlineContent.sourceConfig.drmConfig?.takeIf { it.uuid == WidevineConfig.UUID }
            ?: return false
        val trackStateFile = TrackStateFileProvider.provide(getTrackStateFile(offlineContent))
        val downloadedTracks = trackStateFile.read(*OfflineSourceFactory.trackStateParsers)
        val drmStorage = DrmLicenseStoreProvider.provide(offlineContent.getDrmLicenseFile())
        val license = drmStorage.load()

        // If there are no more renditions downloaded, the DRM license shall be removed
        if (removeEmptyLicense && downloadedTracks.isEmpty()) {
            sourceInfoCallback.onInfo("Removing offline license")
            drmStorage.clear()
            // Reports an update only if a license existed before clearing, so clearing an already
            // empty store counts as no change.
            return license != null
        }

        // Created lazily, only when a data source factory is needed.
        val cache by lazy { DownloadManagerCache.getCache(getDownloadDirectory(offlineContent)) }

        // Check license state
        if (license == null || license.isEmpty()) {
            // If no license is offline, fetch a new one
            return restoreLicense(
                drmConfig,
                drmStorage,
                streamKeys,
                buildDataSourceFactory(cache, offlineContent.resourceIdentifierCallback),
            )
        }

        // Avoid updating the license if it still has lots of remaining duration.
        val licenseDurations = DrmLicenseUtil.getLicenseDurations(license, drmConfig.licenseUrl, userAgent)
        // A null duration result leaves both values null, so the skip check below fails and
        // renewal or refetch goes ahead.
        val remainingTimeSecs = licenseDurations?.first
        val playerRemainingTimeSecs = licenseDurations?.second
        // The update is skipped only when both durations are exactly Long.MAX_VALUE. Any finite
        // remaining time, however large, falls through to renewal or refetch.
        if (remainingTimeSecs == Long.MAX_VALUE &&
            playerRemainingTimeSecs == Long.MAX_VALUE
        ) {
            sourceInfoCallback.onInfo("Skip license update because of enough remaining license duration")
            return false
        }

        // A renewable license is renewed in place and the storage is not written here. Otherwise
        // the old keys are released and a new license is fetched and saved.
        if (drmConfig.isLicenseRenewable) {
            // Renew the existing license
            sourceInfoCallback.onInfo("Renew existing DRM license")
            DrmLicenseUtil.restoreKeys(license, drmConfig, userAgent, sourceWarningCallback)
        } else {
            // A failed release is reported as an offline warning but does not stop the refetch
            // below.
            try {
                // Release the existing license
                sourceInfoCallback.onInfo("Release DRM license")
                DrmLicenseUtil.releaseKeys(license, drmConfig, userAgent, sourceWarningCallback)
            } catch (error: DrmSession.DrmSessionException) {
                logger.error(DrmLicenseUtil.releaseFailedMessage, error)
                offlineWarningCallback.onWarning(
                    OfflineWarningCode.DrmLicenseReleaseFailed,
                    "${DrmLicenseUtil.releaseFailedMessage} Reason: ${error.message}",
                )
                error.printStackTrace()
            }

            // Fetch a new license
            sourceInfoCallback.onInfo("Refetch DRM license")
            // The boolean from restoreLicense is not read, so this branch returns true even if no
            // format was found and nothing was saved.
            restoreLicense(
                drmConfig,
                drmStorage,
                streamKeys,
                buildDataSourceFactory(cache, offlineContent.resourceIdentifierCallback),
            )
        }

        return true
    }

    /**
     * Fetches a new license and writes it to the given storage. If successful, returns true.
     */
    private fun restoreLicense(
        drmConfig: DrmConfig,
        drmStorage: DrmStorage,
        streamKeys: List<StreamKey>?,
        dataSourceFactory: DataSource.Factory,
    ): Boolean {
        // Only the first stream key picks the format. With null or empty keys, each source type
        // falls back to the first DRM-carrying format it finds.
        val format = findFormat(offlineContent.sourceConfig, streamKeys?.firstOrNull(), dataSourceFactory)
            ?: return false
        // Failures here propagate to run() and are reported through onLicenseError. The storage
        // keeps its previous content.
        val data = DrmLicenseUtil.getKeyRequestData(format, drmConfig, userAgent, sourceWarningCallback)
        drmStorage.save(data)
        return true
    }

    override fun run() {
        // Every exception, including network and parsing failures from manifest loads, is caught
        // and sent to the listener. Without a listener, both the result and the error are dropped.
        try {
            val updated = updateDrmLicense()
            listener?.onLicenseUpdated(offlineContent.contentID, updated)
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onLicenseError(offlineContent.contentID, e)
        }
    }

    /**
     * Finds the corresponding [Format] for a [StreamKey] that is already associated with an [SourceConfig].
     */
    private fun findFormat(
        sourceConfig: SourceConfig,
        streamKey: StreamKey?,
        dataSourceFactory: DataSource.Factory,
    ): Format? {
        // Source types other than Dash, Hls and Smooth yield null, so restoreLicense saves nothing
        // and returns false.
        return when (sourceConfig.type) {
            SourceType.Dash -> {
                val manifest = loadDashManifest(sourceConfig, dataSourceFactory)
                chooseDashFormat(manifest, streamKey, dataSourceFactory)
            }
            SourceType.Hls -> loadWithDownloadHelper(
                sourceConfig,
                streamKey?.let { listOf(it) },
                dataSourceFactory,
            ) { downloadHelper ->
                val success = downloadHelper.waitUntilPrepared(5.0)
                // If preparation does not finish within the wait above, a warning is raised and no
                // format is returned.
                if (success) {
                    // A null inner helper gives a null format rather than an exception.
                    downloadHelper.downloadHelper?.findFormatInDownloadHelper()
                } else {
                    logger.warn("Failed to fetch asset data for DRM download")
                    sourceWarningCallback.onWarning(
                        SourceWarningCode.General,
                        "Failed to fetch asset data for DRM download",
                    )
                    null
                }
            }
            SourceType.Smooth -> {
                val manifest = loadSmoothManifest(sourceConfig, dataSourceFactory)
                manifest.findSmoothFormat()
            }
            else -> null
        }
    }

    private fun findDashFormat(
        manifest: DashManifest,
        streamKey: StreamKey,
        dataSourceFactory: DataSource.Factory,
    ): Format {
        val representation = manifest.getRepresentation(streamKey)
        // Reads the sample format from the media itself, which can carry DRM init data the
        // manifest lacks.
        val dashFormat = DashUtil.loadSampleFormat(
            dataSourceFactory.createDataSource(),
            manifest.getAdaptationSetType(streamKey),
            representation,
        )
        // Manifest attributes are merged into the loaded format. If no sample format could be
        // loaded, the representation's manifest format is used as is.
        return dashFormat?.withManifestFormatInfo(representation.format) ?: representation.format
    }

    /**
     * Uses the format of the given stream key, or else the DRM format of the first period.
     */
    private fun chooseDashFormat(
        manifest: DashManifest,
        streamKey: StreamKey?,
        dataSourceFactory: DataSource.Factory,
    ): Format? {
        return if (streamKey != null) {
            findDashFormat(manifest, streamKey, dataSourceFactory)
        } else {
            // With no stream key, only period 0 is searched for DRM init data.
            DashUtil.loadFormatWithDrmInitData(dataSourceFactory.createDataSource(), manifest.getPeriod(0))
        }
    }

    /**
     * Builds the data source factory used to load the asset metadata, reading from the cache if one is given.
     */
    private fun buildDataSourceFactory(
        cache: Cache?,
        identifierCallback: ResourceIdentifierCallback?,
    ): DataSource.Factory {
        val httpDataSourceFactory = ConfigurableHttpDataSourceFactory(
            userAgent,
            null,
            sourceWarningCallback,
        )

        // With a null cache, requests go straight to HTTP. The lazy lookup in
        // updateDrmLicense runs only on paths that build a data source factory.
        return cache?.let {
            CacheDataSource.Factory().apply {
                setCache(cache)
                setUpstreamDataSourceFactory(httpDataSourceFactory)
                // The resolver is installed only when the content has a resource identifier
                // callback.
                identifierCallback?.let {
                    val resourceIdentifierResolver = createResourceIdentifierResolver(it)
                    setCacheKeyFactory { dataSpec -> resourceIdentifierResolver(dataSpec) }
                }
            }
        } ?: httpDataSourceFactory
    }

    /**
     * Loads a transient [DashManifest] object from the provided [SourceConfig]
     */
    private fun loadDashManifest(sourceConfig: SourceConfig, dataSourceFactory: DataSource.Factory): DashManifest {
        // Parses the manifest from the source URL on the calling thread. The result is used for
        // format lookup only and is not kept.
        return ParsingLoadable.load(
            dataSourceFactory.createDataSource(),
            OffsetDashManifestParser(sourceWarningCallback),
            Uri.parse(sourceConfig.url),
            C.DATA_TYPE_MANIFEST,
        )
    }

    /**
     * Loads a transient [SsManifest] object from the provided [SourceConfig]
     */
    private fun loadSmoothManifest(sourceConfig: SourceConfig, dataSourceFactory: DataSource.Factory): SsManifest {
        return ParsingLoadable.load(
            dataSourceFactory.createDataSource(),
            SsManifestParser(),
            Uri.parse(sourceConfig.url),
            C.DATA_TYPE_MANIFEST,
        )
    }

    /**
     * Prepares a transient HLS media source in an [OffThreadDownloadHelper] and runs [block] with it.
     */
    private fun <T> loadWithDownloadHelper(
        sourceConfig: SourceConfig,
        streamKeys: List<StreamKey>?,
        dataSourceFactory: DataSource.Factory,
        block: (OffThreadDownloadHelper) -> T?,
    ): T? {
        // A default PlayerConfig is used. The stream keys, if given, restrict the media item to
        // those renditions.
        val mediaItem = sourceConfig.createMediaItem(streamKeys, PlayerConfig())

        val helper = ComponentProvider.getComponentFactory().createOffThreadDownloadHelper()
        // use closes the helper after block returns or throws.
        return helper.use {
            // Chunkless preparation is turned off so track formats come from loaded media, which
            // is where DRM init data can be found.
            helper.createAndPrepareDownloadHelper(
                mediaItem,
                HlsMediaSource.Factory(DefaultHlsDataSourceFactory(dataSourceFactory))
                    .setAllowChunklessPreparation(false)
                    .createMediaSource(mediaItem),
            )
            block(helper)
        }
    }
}
