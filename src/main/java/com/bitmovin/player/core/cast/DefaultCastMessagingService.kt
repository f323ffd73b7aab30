/*
 * Registers a session listener at construction, so message handling follows session lifetime: the
 * receive callback is attached when a session starts and detached when it is ending or on dispose.
 * Incoming messages are parsed into events and offered to every subscription whose event class
 * matches. Subscriptions sit in a copy-on-write list, so one can be added or removed while a
 * message is being delivered. Outgoing requests go to the current session only; with no session
 * they are dropped.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.casting.PlayerState
import com.bitmovin.player.event.PrivateCastEvent
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/** The message channel between the player and its receiver. */
internal const val CAST_NAMESPACE = "urn:x-cast:player.messages"

/**
 * The messages over the channel of each cast session of [castContext]: on a session's start it
 * asks the receiver for its state and tracks; the receiver's answers (JSON objects with a type) reach
 * the listeners as [PrivateCastEvent]s.
 */
internal class DefaultCastMessagingService(private val castContext: CastContext) : CastMessagingService {
    /**
     * The listener is kept as given, only to match against in unsubscribe; deliver wraps it with
     * the cast to its event type.
     */
    private class Subscription(val eventClass: KClass<*>, val listener: Any, val deliver: (PrivateCastEvent) -> Unit)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    /**
     * A message whose type is unknown parses to null and reaches no one; text that is not JSON, or
     * that lacks a field read with a get method, makes JSONObject throw here.
     */
    private val messageCallback = Cast.MessageReceivedCallback { _: CastDevice?, _: String, message: String ->
        val event = parse(JSONObject(message)) ?: return@MessageReceivedCallback
        subscriptions.filter { it.eventClass.isInstance(event) }.forEach { it.deliver(event) }
    }

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarting(session: CastSession) {}

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            session.setMessageReceivedCallbacks(CAST_NAMESPACE, messageCallback)
            // The receiver's answers arrive through the callback registered just above, so
            // registration has to come before this request.
            send(JSONObject().put("type", "getAvailableTracks"))
        }

        // The callback is removed while the session is still open to remove it from.
        override fun onSessionEnding(session: CastSession) = session.removeMessageReceivedCallbacks(CAST_NAMESPACE)

        override fun onSessionEnded(session: CastSession, error: Int) {}
    }

    init {
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
    }

    override fun <T : PrivateCastEvent> subscribe(eventClass: KClass<T>, listener: (T) -> Unit) {
        // The cast holds because messageCallback delivers only events that are instances of this
        // eventClass.
        @Suppress("UNCHECKED_CAST")
        subscriptions.add(Subscription(eventClass, listener) { listener(it as T) })
    }

    override fun <T : PrivateCastEvent> unsubscribe(listener: (T) -> Unit) {
        // Removes every subscription of this listener, whatever class it was added for; a listener
        // never added removes nothing.
        subscriptions.removeAll { it.listener == listener }
    }

    /**
     * A null id is sent as JSON null, because JSONObject.put with a null value would drop the key
     * instead.
     */
    override fun setAudio(trackId: String?) = send(JSONObject().put("type", "setAudio").put("trackId", trackId ?: JSONObject.NULL))

    override fun setSubtitle(trackId: String?) = send(JSONObject().put("type", "setSubtitle").put("trackId", trackId ?: JSONObject.NULL))

    override fun dispose() {
        castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        // A session that is still open will not report onSessionEnding to the removed listener, so
        // its callback is detached here.
        castContext.getCurrentCastSession()?.removeMessageReceivedCallbacks(CAST_NAMESPACE)
        subscriptions.clear()
    }

    private fun send(message: JSONObject) {
        castContext.getCurrentCastSession()?.sendMessage(CAST_NAMESPACE, message.toString())
    }

    /**
     * Missing fields take defaults: duration -1.0, matching RemoteStateHolder's unknown duration,
     * state IDLE and playback rate 1.
     */
    private fun parse(message: JSONObject): PrivateCastEvent? = when (message.optString("type")) {
        "playerState" -> message.getJSONObject("playerState").let {
            PrivateCastEvent.PlayerState(
                PlayerState(
                    it.getDouble("currentTime"), it.optDouble("duration", -1.0), it.optString("state", PlayerState.IDLE),
                    it.optDouble("playbackRate", 1.0).toFloat(),
                    it.optJSONObject("audio")?.let { track ->
                        AudioTrack(track.text("url"), track.text("label"), track.getString("id"), false, track.text("language"))
                    },
                    it.optJSONObject("subtitle")?.toSubtitleTrack(),
                ),
            )
        }
        "availableAudio" -> PrivateCastEvent.GetAvailableAudio(
            message.getJSONArray("tracks").objects().map {
                AudioTrack(it.text("url"), it.text("label"), it.getString("id"), false, it.text("language"))
            }.toTypedArray(),
        )
        "availableSubtitles" -> PrivateCastEvent.GetAvailableSubtitles(
            message.getJSONArray("tracks").objects().map { it.toSubtitleTrack() }.toTypedArray(),
        )
        else -> null
    }

    private fun JSONObject.toSubtitleTrack() = SubtitleTrack(text("url"), text("label"), getString("id"), text("language"), false)

    /**
     * A missing key and a JSON null both give null; getString alone would throw on a missing key.
     */
    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)

    /**
     * Every element has to be an object, or getJSONObject throws.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
}
