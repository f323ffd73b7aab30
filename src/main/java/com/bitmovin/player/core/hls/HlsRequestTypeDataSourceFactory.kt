package com.bitmovin.player.core.hls

import com.bitmovin.media3.common.C
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.hls.HlsDataSourceFactory
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.datasource.HttpRequestTypeDataSourceFactory

/**
 * [HlsDataSourceFactory] for HLS which delegates creation to a given [DataSource.Factory].
 * If the given [DataSource.Factory] is an [HttpRequestTypeDataSourceFactory] the resp.
 * [HttpRequestTypeDataSourceFactory.createForRequestType] method will be called to obtain the
 * http request aware [DataSource].
 *
 * HLS specific data types are converted into [HttpRequestType] instances.
 */
internal class HlsRequestTypeDataSourceFactory(
    private val dataSourceFactory: DataSource.Factory,
) : HlsDataSourceFactory {

    override fun createDataSource(dataType: Int): DataSource {
        // On this path dataType is dropped, so no request type reaches the created source.
        if (dataSourceFactory !is HttpRequestTypeDataSourceFactory) {
            // If the dataSourceFactory is not an HttpRequestTypeDataSourceFactory, we can only
            // pass the createDataSource() call to the regular factory.
            return dataSourceFactory.createDataSource()
        }
        // Only 3 and 10001 to 10003 get a specific type. 0, 1 and any other value all become
        // Unknown.
        val httpRequestType = when (dataType) {
            C.DATA_TYPE_DRM -> HttpRequestType.KeyHlsAes
            C.DATA_TYPE_UNKNOWN -> HttpRequestType.Unknown
            C.DATA_TYPE_MEDIA -> HttpRequestType.Unknown
            // Values 10001+ are custom data types and can be mapped to custom HttpRequestType instances
            10001 -> HttpRequestType.MediaVideo
            10002 -> HttpRequestType.MediaAudio
            10003 -> HttpRequestType.MediaSubtitles
            else -> HttpRequestType.Unknown
        }

        // Every data type gets a fresh source tagged with its request type.
        return dataSourceFactory.createForRequestType(httpRequestType)
    }
}
