/*
 * Builds an HLS media source factory on a data source factory assembled the way a source's would
 * be. It then opens one data source per data type against a local server. The network config's
 * preprocess callback records the HttpRequestType it receives for each request. The test checks
 * that each data type maps, in order, to its expected request type.
 */
package com.bitmovin.player.core.hls

import android.net.Uri
import com.bitmovin.media3.datasource.DataSpec
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.core.datasource.ConfigurableHttpDataSourceFactory
import com.bitmovin.player.core.datasource.ContextDataSourceFactory
import com.bitmovin.player.core.datasource.NetworkDataSourceFactory
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.sources.EngineMediaSourceFactoryProvider
import com.bitmovin.player.core.sources.SourceDependencies
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HlsRequestTypeDataSourceFactoryTest {
    @Test
    fun `the HLS factory's loads reach the request callback with the type of their data`() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with status 200 and length 0, which makes the JDK server send a
        // chunked body that closing the stream ends empty.
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.close()
        }
        server.start()
        val types = mutableListOf<HttpRequestType>()
        // Warnings are dropped; the preprocess callback below records each request's type and
        // returns null.
        val warnings = WarningCallback { _, _ -> }
        // As the composition root builds a source's data source factory.
        val dataSourceFactory = ContextDataSourceFactory(
            RuntimeEnvironment.getApplication(), null, NetworkDataSourceFactory(
                HttpRequestType.Unknown, ConfigurableHttpDataSourceFactory("agent", null, warnings),
                NetworkConfig(preprocessHttpRequestCallback = { type, _ -> types.add(type); null }), warnings,
            ),
        )
        val hls = EngineMediaSourceFactoryProvider(dataSourceFactory)
            .createHlsFactory(SourceDependencies { DrmSessionManager.DRM_UNSUPPORTED })
        // The server is stopped even when opening a data source throws.
        try {
            for (dataType in listOf(3, 10001, 10003, 1)) {
                hls.hlsDataSourceFactory.createDataSource(dataType).run {
                    // Each data source makes one request, so the types list gets one entry per
                    // data type, in loop order.
                    open(DataSpec(Uri.parse("http://127.0.0.1:${server.address.port}/$dataType")))
                    close()
                }
            }
        } finally {
            server.stop(0)
        }

        assertEquals(
            listOf(HttpRequestType.KeyHlsAes, HttpRequestType.MediaVideo, HttpRequestType.MediaSubtitles, HttpRequestType.Unknown),
            types,
        )
    }
}
