package com.bitmovin.player.core.source

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends requests over [HttpURLConnection] on the IO dispatcher: [timeout] ms to connect and to
 * read; the answer's body is the error body for codes of 400 and above.
 */
internal class DefaultHttpClient : HttpClient {
    override suspend fun post(
        url: URL,
        httpMethod: HttpMethod,
        headers: Map<String, String>,
        body: String,
        timeout: Long,
    ): HttpResponse = withContext(Dispatchers.IO) {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = httpMethod.name.uppercase()
            connection.connectTimeout = timeout.toInt()
            connection.readTimeout = timeout.toInt()
            headers.forEach(connection::setRequestProperty)
            if (httpMethod == HttpMethod.Post) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val statusCode = connection.responseCode
            val stream = if (statusCode < 400) connection.inputStream else connection.errorStream
            HttpResponse(statusCode, stream?.use { it.readBytes() })
        } finally {
            connection.disconnect()
        }
    }
}
