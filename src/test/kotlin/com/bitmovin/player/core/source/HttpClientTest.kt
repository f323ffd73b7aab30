/*
 * Checks the default arguments of HttpClient.post by calling its default-argument helper directly,
 * with a fake client that records the headers and timeout it receives.
 */
package com.bitmovin.player.core.source

import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpClientTest {
    private val calls = mutableListOf<Pair<Map<String, String>, Long?>>()
    private val client = object : HttpClient {
        override suspend fun post(
            url: URL,
            httpMethod: HttpMethod,
            headers: Map<String, String>,
            body: String,
            timeout: Long,
        ): HttpResponse {
            // Only headers and timeout are recorded; the fake always answers 200 with no body.
            calls.add(headers to timeout)
            return HttpResponse(200, null)
        }
    }
    /**
     * A continuation that ignores its result; the fake returns without suspending, so it is never
     * resumed.
     */
    private val continuation = Continuation<HttpResponse>(EmptyCoroutineContext) {}

    @Test
    fun omittedHeadersAreEmptyAndAnOmittedTimeoutIsThirtySeconds() {
        val url = URL("http://localhost/impression")
        // Mask 4 or 16 marks the third and fifth parameters, headers and timeout, as omitted, so
        // the nulls passed for them are replaced by the defaults. Mask 0 keeps every given value.
        HttpClient.DefaultImpls.`post$default`(client, url, HttpMethod.Post, null, "{}", null, continuation, 4 or 16, null)
        HttpClient.DefaultImpls.`post$default`(client, url, HttpMethod.Post, mapOf("a" to "b"), "{}", 5L, continuation, 0, null)

        assertEquals(listOf(emptyMap<String, String>() to 30000L, mapOf("a" to "b") to 5L), calls)
    }
}
