package com.bitmovin.player.core.datasource

import com.bitmovin.player.api.network.HttpRequestType

/**
 * What one request of a [MetricsDataSource] did: its type and url, when it started and ended, the
 * url it ended at, its status code, the bytes read and whether it succeeded.
 */
class RequestTimingRecord(
    val requestType: HttpRequestType,
    val url: String,
    val startTime: Long,
) {
    var endTime: Long = startTime
    var finalUrl: String? = null
    var responseCode: Int = 0
    var bytesRead: Long = 0
        private set
    var isSuccess: Boolean = true

    fun addBytesRead(count: Int) {
        bytesRead += count
    }
}
