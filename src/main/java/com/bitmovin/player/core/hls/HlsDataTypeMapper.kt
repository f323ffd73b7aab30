package com.bitmovin.player.core.hls

import com.bitmovin.media3.common.C

/**
 * The data type that the media chunks of an HLS sample stream wrapper load with, by the wrapper's
 * track type: the custom types that [HlsRequestTypeDataSourceFactory] turns into video, audio and
 * subtitle requests; other wrappers (muxed, metadata) keep the plain media type (1).
 */
internal object HlsDataTypeMapper {
    fun mapDataType(trackType: Int): Int = when (trackType) {
        C.TRACK_TYPE_VIDEO -> 10001
        C.TRACK_TYPE_AUDIO -> 10002
        C.TRACK_TYPE_TEXT -> 10003
        else -> C.DATA_TYPE_MEDIA
    }
}
