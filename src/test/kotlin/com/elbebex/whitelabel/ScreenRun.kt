package com.elbebex.whitelabel

import android.app.Dialog
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One run of MainActivity as the Dart side sees it: files served from this machine (the example's
 * media, a VAST answer naming its ad; anything else answers 404), the requests they got, and the
 * trackingVideo calls the app made.
 */
class ScreenRun {
    val requests: MutableList<String> = CopyOnWriteArrayList()
    val reports = ArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base = "http://localhost:${server.address.port}"
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity: MainActivity

    init {
        RobolectricMedia.install()
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            val name = exchange.requestURI.path.removePrefix("/")
            val body = when (name) {
                "vast.xml" -> File("example/data/vast.xml").readText().replace("{data}", base).toByteArray()
                "long.mp4" -> javaClass.getResourceAsStream("/media/long.mp4")!!.readBytes()
                "content.mp4", "content.mpd", "ad.mp4", "subtitles.vtt" -> File("example/data/$name").readBytes()
                else -> null
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        activity = controller.setup().get()
        activity.flutterEngine.dartExecutor.binaryMessenger.setDartReceiver { _, call ->
            reports.add("${call.method}:${call.arguments}")
        }
    }

    fun playVideo(arguments: Map<String, Any?>): List<String> {
        val reply = MainActivityTest.Reply()
        activity.flutterEngine.dartExecutor.binaryMessenger.send("danet/playVideo", MethodCall("playVideo", arguments), reply)
        return reply.answers
    }

    /** Lets [seconds] of player time pass; the players and the ad fetch get real time too. */
    fun advance(seconds: Double) {
        repeat((seconds * 10).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Advances until [done] holds, [maxSeconds] at most: for what waits on the other threads (a
     * fetch, buffering), which may take longer on a busy machine.
     */
    fun advanceUntil(maxSeconds: Double = 10.0, done: () -> Boolean) {
        var steps = (maxSeconds * 10).toInt()
        while (!done() && steps-- > 0) advance(0.1)
    }

    val dialog: Dialog
        get() = ShadowDialog.getLatestDialog()

    fun stop() {
        server.stop(0)
    }
}
