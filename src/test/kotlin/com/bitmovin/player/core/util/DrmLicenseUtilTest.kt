/*
 * Runs the licence callback built from a Widevine config against a local HTTP server. The server
 * records every request and answers with a fixed body and a status the test can set. The first
 * test checks that the key request is posted with the message as the prepare-message callback
 * changed it, with the config's headers and the given user agent, and that the response goes
 * through the prepare-license callback. The second turns a refused request and an expired-keys
 * exception into source errors through the DRM session error handler, then checks their codes and
 * the first error's message.
 */
package com.bitmovin.player.core.util

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm
import com.bitmovin.media3.exoplayer.drm.KeysExpiredException
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.drm.PrepareLicenseCallback
import com.bitmovin.player.api.drm.PrepareMessageCallback
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.drm3.DrmSessionErrorHandler
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.messages.SourceEventEmitter as SourceDeficiencyEmitter
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrmLicenseUtilTest {
    /**
     * One recorded request. It keeps only the three header names listed below, each null when
     * absent.
     */
    private class Received(val method: String, val path: String, val headers: Map<String, String?>, val body: String)

    private val received = mutableListOf<Received>()
    private var status = 200
    /**
     * Port 0 lets the system pick a free port, which licenceUrl reads back once the server has
     * started. The handler records the request before it replies with the current status.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/licence") { exchange ->
            val headers = listOf("Content-Type", "X-Token", "User-Agent").associateWith { exchange.requestHeaders.getFirst(it) }
            received.add(Received(exchange.requestMethod, exchange.requestURI.toString(), headers, exchange.requestBody.readBytes().decodeToString()))
            val body = "licence".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val licenceUrl = "http://127.0.0.1:${server.address.port}/licence?id=7"

    @After
    fun stop() = server.stop(0)

    /**
     * The user agent is fixed to test-agent, the other arguments are null, and the last lambda
     * ignores what it is given.
     */
    private fun callback(config: WidevineConfig) =
        DrmLicenseUtil.createLicenseCallback(config, "test-agent", null, null) { _, _ -> }

    @Test
    fun theLicenceRequestPostsThePreparedMessageWithTheConfigsHeadersAndHandsBackThePreparedLicence() {
        val config = WidevineConfig(licenceUrl).apply {
            httpHeaders = mapOf("X-Token" to "secret")
            prepareMessageCallback = PrepareMessageCallback { message -> "prepared:".toByteArray() + message }
            prepareLicenseCallback = PrepareLicenseCallback { licence -> licence + "!".toByteArray() }
        }

        // The challenge bytes are expected on the wire as prepared:challenge, and the server's
        // licence is returned with ! appended, giving licence!.
        val licence = callback(config).executeKeyRequest(WidevineConfig.UUID, ExoMediaDrm.KeyRequest("challenge".toByteArray(), ""))

        assertEquals("licence!", licence.decodeToString())
        val request = received.single()
        assertEquals("POST", request.method)
        assertEquals("/licence?id=7", request.path)
        assertEquals("prepared:challenge", request.body)
        assertEquals(
            mapOf("Content-Type" to "application/octet-stream", "X-Token" to "secret", "User-Agent" to "test-agent"),
            request.headers,
        )
    }

    @Test
    fun aRefusedLicenceRequestBecomesTheSourcesDrmRequestFailedErrorAndExpiredKeysDrmKeyExpired() {
        // The status is read as each request is answered, so this refusal applies to the request
        // below.
        status = 403
        val emitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
        val errors = mutableListOf<SourceEvent.Error>()
        emitter.on(SourceEvent.Error::class) { errors.add(it) }
        val handler = DrmSessionErrorHandler(SourceDeficiencyEmitter(RuntimeEnvironment.getApplication(), emitter))

        // The refused request surfaces as an exception, and that exception is then handed to the
        // error handler as a session manager error.
        val failure = assertThrows(Exception::class.java) {
            callback(WidevineConfig(licenceUrl)).executeKeyRequest(WidevineConfig.UUID, ExoMediaDrm.KeyRequest(ByteArray(1), ""))
        }
        handler.onDrmSessionManagerError(0, null, failure)
        handler.onDrmSessionManagerError(0, null, KeysExpiredException())
        // Errors reach the listener through a handler on the main looper, so they are only seen
        // after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(SourceErrorCode.DrmRequestFailed, SourceErrorCode.DrmKeyExpired), errors.map { it.code })
        assertEquals("The DRM license request failed: 403", errors[0].message)
    }
}
