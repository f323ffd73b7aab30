package com.bitmovin.player.core.impression

import com.bitmovin.player.core.source.DataFormat
import com.bitmovin.player.core.source.HttpClient
import com.bitmovin.player.core.source.HttpMethod
import com.bitmovin.player.core.source.ImpressionResponse
import java.net.URL

/**
 * Posts [data], written in [dataFormat], to [url] within the client's default 30 s: a 2xx answer is
 * a success, any other answer a failure.
 */
internal suspend fun HttpClient.post(url: URL, dataFormat: DataFormat, data: String): ImpressionResponse {
    val response = post(url, HttpMethod.Post, mapOf("Content-Type" to dataFormat.contentType), data, 30000L)
    return if (response.statusCode in 200..299) ImpressionResponse.Success() else ImpressionResponse.Failure()
}
