package com.bitmovin.player.core.datasource

import android.net.Uri
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.DataSpec
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.messages.WarningCallback
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextDataSourceFactoryTest {
    private val factory = ContextDataSourceFactory(
        RuntimeEnvironment.getApplication(),
        "test-agent",
        null,
        WarningCallback { _, _ -> },
    )

    /**
     * Opens, drains and closes the source. The four-byte buffer forces several read calls even for
     * these short bodies, and read returns -1 only at end of input. close runs in finally even
     * when open or read throws.
     */
    private fun DataSource.readAll(uri: Uri): String = try {
        open(DataSpec(uri))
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
    fun theFactorysDataSourceReadsAServedFileOverHttpAndALocalFile() {
        val agents = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/media.txt") { exchange ->
            agents.add(exchange.requestHeaders.getFirst("User-Agent"))
            val body = "served over http".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = Uri.parse("http://127.0.0.1:${server.address.port}/media.txt")
            assertEquals("served over http", factory.createDataSource().readAll(url))
            assertEquals(
                "served over http",
                factory.createForRequestType(HttpRequestType.MediaProgressive).readAll(url),
            )
            // One recorded header per request, in order; both data sources send the factory's
            // agent string.
            assertEquals(listOf("test-agent", "test-agent"), agents)
        } finally {
            server.stop(0)
        }

        // deleteOnExit removes the temporary file when the JVM ends.
        val file = File.createTempFile("media", ".txt").apply {
            writeText("read from a local file")
            deleteOnExit()
        }
        assertEquals("read from a local file", factory.createDataSource().readAll(Uri.fromFile(file)))
        // A path with no scheme must still be read as a local file.
        assertEquals("read from a local file", factory.createDataSource().readAll(Uri.parse(file.path)))
    }
}
