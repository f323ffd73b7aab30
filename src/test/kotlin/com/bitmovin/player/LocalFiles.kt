package com.bitmovin.player

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves the example's files (`example/data`) and the test resources' on this machine, by name, with
 * `{data}` in a served manifest standing for [base]; any other path answers 404. Stop it after use.
 */
class LocalFiles {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            val file = listOf(File("example/data", name), File("src/test/resources", name)).firstOrNull { it.isFile }
            val body = file?.readBytes()?.let { if (name.endsWith(".mpd")) String(it).replace("{data}", base).toByteArray() else it }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
