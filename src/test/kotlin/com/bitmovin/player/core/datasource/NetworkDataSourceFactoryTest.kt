/*
 * Builds a ContextDataSourceFactory around a NetworkDataSourceFactory that wraps a
 * ConfigurableHttpDataSourceFactory. It then sends requests to a local HttpServer to check how
 * NetworkConfig's request and response callbacks are applied. The shared "/" handler records each
 * request's X-Token header and method, then answers with the requested path, so tests can see
 * whether a URL was rewritten. Warnings from both layers land in one list, those from the network
 * factory prefixed with their code. The server starts when the instance is built and stops in the
 * @After method. Contexts added inside tests take precedence over "/" for their longer path
 * prefixes.
 */
package com.bitmovin.player.core.datasource

import android.net.Uri
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.DataSpec
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.network.HttpRequest
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.network.HttpResponse
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.core.messages.WarningCallback
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkDataSourceFactoryTest {
    private val headers = mutableListOf<String?>()
    private val methods = mutableListOf<String>()
    /**
     * Bound to port 0 and started during construction; base reads the chosen port back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            headers.add(exchange.requestHeaders.getFirst("X-Token"))
            methods.add(exchange.requestMethod)
            val body = "served ${exchange.requestURI.path}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val warnings = mutableListOf<String>()

    @After
    fun stop() = server.stop(0)

    // As the composition root builds a source's data source factory.
    private fun factory(networkConfig: NetworkConfig) = ContextDataSourceFactory(
        RuntimeEnvironment.getApplication(), null, NetworkDataSourceFactory(
            HttpRequestType.Unknown,
            ConfigurableHttpDataSourceFactory("agent", null, WarningCallback { _, message -> warnings.add(message) }),
            networkConfig,
            WarningCallback { code, message -> warnings.add("$code $message") },
        ),
    )

    /**
     * Four-byte reads until -1, so a body is always taken in several chunks; close runs in
     * finally.
     */
    private fun DataSource.readAll(path: String): String = try {
        open(DataSpec(Uri.parse(base + path)))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4)
        while (true) {
            val read = read(buffer, 0, buffer.size)
            if (read == -1) break
            out.write(buffer, 0, read)
        }
        out.toString(Charsets.UTF_8.name())
    } finally {
        close()
    }

    @Test
    fun `requests and responses pass the callbacks, progressive media only the request's`() {
        val responses = mutableListOf<Pair<HttpRequestType, Int>>()
        // The request callback replaces /asked with /rewritten and sets X-Token. The response
        // callback records type and status and reverses the body bytes.
        val factory = factory(
            NetworkConfig(
                preprocessHttpRequestCallback = { _, request ->
                    CompletableFuture.completedFuture(
                        HttpRequest(request.url.replace("/asked", "/rewritten"), mapOf("X-Token" to "t"), request.body, request.method),
                    )
                },
                preprocessHttpResponseCallback = { type, response ->
                    responses.add(type to response.statusCode)
                    CompletableFuture.completedFuture(
                        HttpResponse(response.request, response.uri, response.statusCode, response.headers, response.body.reversedArray()),
                    )
                },
            ),
        )

        // Traced: /asked becomes /rewritten, the server answers "served /rewritten", and the
        // response callback reverses it byte by byte to "nettirwer/ devres".
        assertEquals("nettirwer/ devres", factory.createDataSource().readAll("/asked"))
        // For MediaProgressive the rewritten request is sent but the body arrives unreversed, so
        // only the request callback applies to this type.
        assertEquals("served /rewritten", factory.createForRequestType(HttpRequestType.MediaProgressive).readAll("/asked"))
        assertEquals(listOf<String?>("t", "t"), headers)
        // Only the first read reached the response callback, typed with the Unknown request type
        // given to NetworkDataSourceFactory.
        assertEquals(listOf(HttpRequestType.Unknown to 200), responses)
    }

    @Test
    fun `a failed request callback sends the request as it was and warns`() {
        val factory = factory(
            NetworkConfig(preprocessHttpRequestCallback = { _, _ -> CompletableFuture.failedFuture(IllegalStateException()) }),
        )

        // When the future fails, the data source falls back to the original URL without the added
        // header.
        assertEquals("served /asked", factory.createDataSource().readAll("/asked"))
        assertEquals(1, warnings.size)
        // Exactly one warning, from the network factory's callback, formatted as the General code
        // followed by the message.
        assert(warnings.single().startsWith("${SourceWarningCode.General} Could not retrieve preprocessed HTTP request"))
    }

    @Test
    fun `a response longer than the read buffer reaches the response callback whole`() {
        // 5000 bytes span many four-byte reads, so a response callback that saw only part of the
        // body would fail the comparison.
        val long = "x".repeat(5000)
        server.createContext("/long") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(long.toByteArray()) }
        }
        val factory = factory(NetworkConfig(preprocessHttpResponseCallback = { _, response -> CompletableFuture.completedFuture(response) }))

        assertEquals(long, factory.createDataSource().readAll("/long"))
    }

    @Test
    fun `a POST answered with 302 or 303 is followed as a GET`() {
        server.createContext("/moved") { exchange ->
            exchange.responseHeaders.add("Location", "/asked")
            // The query string carries the status code to answer with; length -1 sends no body.
            exchange.sendResponseHeaders(exchange.requestURI.query.toInt(), -1)
            exchange.close()
        }
        // Built directly, without the network factory, so only the HTTP data source's redirect
        // handling is exercised.
        val source = ConfigurableHttpDataSourceFactory("agent", null, 8000, 8000, false, true, WarningCallback { _, _ -> }).createDataSource()
        for (code in listOf(302, 303)) {
            // Each POST with a one-byte body goes to /moved and is redirected to /asked. Only
            // /asked goes through the recording "/" handler, so methods lists the method used
            // after each redirect.
            source.open(DataSpec(Uri.parse("$base/moved?$code")).buildUpon().setHttpMethod(DataSpec.HTTP_METHOD_POST).setHttpBody(byteArrayOf(1)).build())
            source.close()
        }

        assertEquals(listOf("GET", "GET"), methods)
    }
}
