package com.bitmovin.player.core.datasource

import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.HttpDataSource
import com.bitmovin.player.api.network.HttpRequest
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.network.HttpResponse
import com.bitmovin.player.api.network.PreprocessHttpResponseCallback
import com.bitmovin.player.base.internal.util.ScopeProvider
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Internal utility queries for an [HttpResponse] by fully reading the response stream
 * coming from the given [baseDataSource] and preprocesses the response using an opened stream
 * from the [baseDataSource].
 *
 * @param httpRequest The backing request object
 * @param preprocessHttpResponseCallback The callback which will be used for preprocessing
 * @param baseDataSource Base data source to load the data
 * @param scopeProvider Scope provider whose IO dispatcher is used for reading the data
 * @param bytesToRead Number of bytes to read, or -1 to read until the end of the stream
 */
internal class PreprocessHttpResponseLoader(
    private val httpRequest: HttpRequest,
    private val preprocessHttpResponseCallback: PreprocessHttpResponseCallback,
    private val dataSourceType: HttpRequestType,
    private val baseDataSource: HttpDataSource,
    private val scopeProvider: ScopeProvider,
    bytesToRead: Long,
) {
    /**
     * Assigned only by createInputStream; until then read returns -1 and close does nothing.
     */
    private var inputStream: ByteArrayInputStream? = null

    /**
     * Values outside Int range fail with IllegalStateException, because the reads allocate
     * Int-sized arrays.
     */
    private val overallBytesToRead = bytesToRead.toIntSafe {
        error("overallBytesToRead must be <= ${Int.MAX_VALUE}")
    }

    private suspend fun readAllData(
        dataSource: DataSource,
    ): ByteArray = withContext(scopeProvider.dispatchers.io) {
        // -1 means read until the end of the stream.
        if (overallBytesToRead != -1) {
            dataSource.readBytes(overallBytesToRead)
        } else {
            dataSource.readAllBytes()
        }
    }

    private fun buildHttpResponse(rawData: ByteArray): HttpResponse {
        // The base data source must already be open, otherwise uri is null and this throws.
        val baseUri = baseDataSource.uri
            ?: error("Uri in DataSource must not be null")

        return HttpResponse(
            request = httpRequest,
            uri = baseUri.toString(),
            statusCode = baseDataSource.responseCode,
            headers = baseDataSource.responseHeaders.toStringMap(),
            body = rawData,
        )
    }

    private fun preprocessResponse(response: HttpResponse): HttpResponse {
        // A null callback result or null future value keeps the unmodified response.
        val preprocessedResponse = preprocessHttpResponseCallback.preprocessHttpResponse(
            type = dataSourceType,
            response = response,
        )?.get()
        return preprocessedResponse ?: response
    }

    /**
     * Blocks the calling thread while the IO dispatcher reads the whole body.
     */
    private fun createInputStream(): ByteArrayInputStream = runBlocking {
        val httpData = readAllData(baseDataSource)
        val preprocessedResponse = preprocessResponse(buildHttpResponse(httpData))

        return@runBlocking ByteArrayInputStream(preprocessedResponse.body).also {
            inputStream = it
        }
    }

    fun read(buffer: ByteArray, offset: Int, length: Int) =
        inputStream?.read(buffer, offset, length) ?: -1

    fun close() {
        inputStream?.close()
    }

    /**
     * Performs the full load, reading and preprocessing the body and storing the stream that read
     * serves.
     */
    fun available(): Int = createInputStream().available()
}
