package com.elbebex.whitelabel

import android.app.Dialog
import com.sun.net.httpserver.HttpServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * The start: runs MainActivity as the Flutter host and plays the Dart side. It sends playVideo
 * with the arguments of the JSON file named by -Dinput, lets -Dseconds of time pass (60 unless
 * given), and prints the reply, every trackingVideo call and what the open dialog shows.
 * The JSON file's folder is served on localhost while it runs: `{data}` in the JSON and in the
 * files served stands for that folder's address, so media and ad tags can come from there.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        RobolectricMedia.install()
        val input = File(System.getProperty("input") ?: error("name the input JSON with -Dinput=FILE"))
        val seconds = (System.getProperty("seconds") ?: "60").toLong()
        var elapsedMs = 0L
        val folder = input.absoluteFile.parentFile
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val data = "http://localhost:${server.address.port}"
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/"))
            val body = when {
                !file.isFile -> null
                file.extension in listOf("xml", "json", "vtt") -> file.readText().replace("{data}", data).toByteArray()
                else -> file.readBytes()
            }
            val status = if (body == null) 404 else 200
            if (file.extension == "xml") println("[${elapsedMs / 1000.0}s] ad tag ${exchange.requestURI}: HTTP $status")
            exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val start = System.nanoTime()
        messenger.setDartReceiver { _, call -> println("[${elapsedMs / 1000.0}s] ${call.method}: ${call.arguments}") }
        messenger.send("danet/playVideo", MethodCall("playVideo", plain(JSONObject(input.readText().replace("{data}", data)))), object : MethodChannel.Result {
            override fun success(result: Any?) = println("reply: success($result)")
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                println("reply: error($errorCode, $errorMessage)")
            override fun notImplemented() = println("reply: notImplemented")
        })
        var shown = ""
        var libraryPlayer: com.bitmovin.player.api.Player? = null
        while (elapsedMs < seconds * 1000) {
            // The library screen's player: its events are printed as they reach the app.
            findLibraryView(ShadowDialog.getLatestDialog()?.window?.decorView)?.player?.takeIf { it != libraryPlayer }?.let { player ->
                libraryPlayer = player
                // TimeChanged (every 25 ms while playing) is left out.
                player.on(Event::class.java, EventListener {
                    if (it !is com.bitmovin.player.api.event.PlayerEvent.TimeChanged) println("[${elapsedMs / 1000.0}s] library player: ${it.javaClass.simpleName}")
                })
            }
            // The players and the ad fetch run on their own threads: give them real time too.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            elapsedMs += 100
            val now = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { describe(it) } ?: "no dialog"
            if (now != shown) {
                println("[${elapsedMs / 1000.0}s] dialog shows: $now")
                shown = now
            }
        }
        server.stop(0)
        println("done after ${seconds}s of player time (${(System.nanoTime() - start) / 1_000_000} ms real)")
    }

    private fun findLibraryView(view: View?): com.bitmovin.player.PlayerView? = when (view) {
        is com.bitmovin.player.PlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findLibraryView(view.getChildAt(it)) }
        else -> null
    }

    private val appViews = setOf("main_media_frame", "exo_player_view", "ll_rating_container", "txt_rated", "txt_category", "btn_skip_ads")

    private fun describe(dialog: Dialog): String {
        val parts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            // The app's own views, and the ad player's view that it adds in code.
            val id = if (view.id == View.NO_ID) null else view.resources.getResourceEntryName(view.id)
            if (view is com.bitmovin.player.PlayerView) parts.add("library player view at ${view.player.currentTime.toInt()}s")
            // The library view's web UI, which hideControlMode hides with the view's UI.
            if (view is android.webkit.WebView) parts.add("web UI")
            if (id in appViews || (id == null && view is androidx.media3.ui.PlayerView)) {
                val text = (view as? TextView)?.text?.let { "\"$it\"" }
                val position = (view as? androidx.media3.ui.PlayerView)?.player?.let { "at ${it.currentPosition / 1000}s" }
                parts.add(listOfNotNull(id ?: "ad player view", text, position).joinToString(" "))
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return parts.joinToString(", ")
    }

    /** JSON as the method channel's codec hands it over: maps, lists and plain values. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
