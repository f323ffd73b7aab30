// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastDevices;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the receiver device: its media channel and a message channel per namespace.
 * The device answers the sender's messages (JSON objects with a "type": "getPlayerState",
 * "getAvailableTracks", "setAudio" or "setSubtitle" with a "trackId", null for none) with its player
 * state: {"type": "playerState", "playerState": {currentTime and duration in seconds, state, playbackRate,
 * audio, subtitle}}, and with its tracks: {"type": "availableAudio" or "availableSubtitles", "tracks": [...]},
 * each track {id, label, language, url}. It sends its player state on each change and every second
 * while playing, and its tracks when they change; on the main looper, to the namespaces' callbacks.
 */
public class CastSession {
    private static final long STATE_INTERVAL_MS = 1000;

    private final Handler handler;
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient;
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new ConcurrentHashMap<>();
    private final Runnable tick = this::onTick;
    private boolean connected;
    private String sentTracks = "";

    CastSession(String deviceName, Handler handler) {
        this.handler = handler;
        this.device = CastDevices.named(deviceName);
        this.remoteMediaClient = new RemoteMediaClient(handler, this::onChange);
    }

    public boolean isConnected() {
        return connected;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    /**
     * Declares no IOException, unlike the framework's setMessageReceivedCallbacks.
     */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) {
        callbacks.remove(namespace);
    }

    /** Sends [message] to the device on [namespace]; its answers come to that namespace's callback. */
    public void sendMessage(String namespace, String message) {
        // Returns nothing and drops the message while not connected, whereas the framework's
        // sendMessage returns a PendingResult for the send. Here the answers are made by this
        // class, not by a receiver application.
        if (!connected) return;
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            if (type.equals("setAudio") || type.equals("setSubtitle")) {
                select(type.equals("setAudio") ? MediaTrack.TYPE_AUDIO : MediaTrack.TYPE_TEXT, json.isNull("trackId") ? null : json.getString("trackId"));
            } else if (type.equals("getAvailableTracks")) {
                // Clearing the last sent tracks makes sendTracks answer even when the tracks have
                // not changed since they were last sent.
                sentTracks = "";
                sendTracks(namespace);
            }
            send(namespace, playerState());
        } catch (JSONException e) {
            // A message that is not the library's gets no answer.
        }
    }

    void connect() {
        connected = true;
    }

    void disconnect() {
        connected = false;
        handler.removeCallbacks(tick);
    }

    private void select(int type, String trackId) {
        List<Long> ids = new ArrayList<>();
        for (MediaTrack track : remoteMediaClient.receiverTracks()) {
            if (track.getType() == type ? trackId(track).equals(trackId) : isActive(track)) ids.add(track.getId());
        }
        long[] active = new long[ids.size()];
        for (int i = 0; i < active.length; i++) active[i] = ids.get(i);
        remoteMediaClient.setActiveMediaTracks(active);
    }

    private void onChange() {
        handler.removeCallbacks(tick);
        handler.post(() -> {
            for (String namespace : callbacks.keySet()) {
                sendTracks(namespace);
                send(namespace, playerState());
            }
        });
        if (remoteMediaClient.isPlaying()) handler.postDelayed(tick, STATE_INTERVAL_MS);
    }

    private void onTick() {
        for (String namespace : callbacks.keySet()) send(namespace, playerState());
        if (remoteMediaClient.isPlaying()) handler.postDelayed(tick, STATE_INTERVAL_MS);
    }

    private void sendTracks(String namespace) {
        try {
            JSONArray audio = new JSONArray();
            JSONArray subtitles = new JSONArray();
            for (MediaTrack track : remoteMediaClient.receiverTracks()) {
                if (track.getType() == MediaTrack.TYPE_AUDIO) audio.put(trackJson(track));
                if (track.getType() == MediaTrack.TYPE_TEXT) subtitles.put(trackJson(track));
            }
            String tracks = audio + "|" + subtitles;
            if (tracks.equals(sentTracks)) return;
            sentTracks = tracks;
            send(namespace, new JSONObject().put("type", "availableAudio").put("tracks", audio));
            send(namespace, new JSONObject().put("type", "availableSubtitles").put("tracks", subtitles));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject playerState() {
        try {
            return new JSONObject().put("type", "playerState").put("playerState", stateJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject stateJson() throws JSONException {
        JSONObject state = new JSONObject()
                .put("currentTime", remoteMediaClient.getApproximateStreamPosition() / 1000.0)
                .put("duration", remoteMediaClient.receiverDuration() / 1000.0)
                .put("state", remoteMediaClient.receiverState())
                .put("playbackRate", remoteMediaClient.receiverRate());
        for (MediaTrack track : remoteMediaClient.receiverTracks()) {
            if (!isActive(track)) continue;
            if (track.getType() == MediaTrack.TYPE_AUDIO) state.put("audio", trackJson(track));
            if (track.getType() == MediaTrack.TYPE_TEXT) state.put("subtitle", trackJson(track));
        }
        return state;
    }

    private boolean isActive(MediaTrack track) {
        for (long id : remoteMediaClient.receiverActiveTrackIds()) if (id == track.getId()) return true;
        return false;
    }

    private static String trackId(MediaTrack track) {
        JSONObject data = track.getCustomData();
        return data != null && data.has("id") ? data.optString("id") : String.valueOf(track.getId());
    }

    private static JSONObject trackJson(MediaTrack track) throws JSONException {
        return new JSONObject().put("id", trackId(track)).put("label", track.getName())
                .put("language", track.getLanguage()).put("url", track.getContentId());
    }

    private void send(String namespace, JSONObject message) {
        Cast.MessageReceivedCallback callback = callbacks.get(namespace);
        if (callback != null && connected) callback.onMessageReceived(device, namespace, message.toString());
    }
}
