/*
 * Wraps an HlsDataSourceFactory so that media-type requests get a caller-chosen data type, letting
 * HlsMediaPeriod tag each track's segment loads.
 */
package com.bitmovin.player.core.hls

import com.bitmovin.media3.common.C
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.hls.HlsDataSourceFactory

/**
 * Substitutes mediaDataType for data type 1. Every other data type passes through untouched.
 */
internal class DataTypeDataSourceFactory(
    private val mediaDataType: Int,
    private val hlsDataSourceFactory: HlsDataSourceFactory,
) : HlsDataSourceFactory {

    override fun createDataSource(dataType: Int): DataSource {
        val mappedDataType = when (dataType) {
            C.DATA_TYPE_MEDIA -> mediaDataType
            else -> dataType
        }

        // Any other type, such as C.DATA_TYPE_DRM, reaches the delegate unchanged.
        return hlsDataSourceFactory.createDataSource(mappedDataType)
    }
}
