// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework.media;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaTrack;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * The receiver device's media channel: it keeps the loaded item, its state, its position (advancing
 * with the clock at its rate while playing, up to the item's duration, where it ends), its rate and
 * its active tracks. Its tracks are the item's own and, for a DASH item, the audio and text
 * adaptation sets of the manifest, fetched from the item's url when it is loaded. Each change is
 * told to the session through [onChange].
 */
public class RemoteMediaClient {
    public static final String IDLE = "idle";
    public static final String PLAYING = "playing";
    public static final String PAUSED = "paused";
    public static final String ENDED = "ended";

    private final Handler handler;
    private final Runnable onChange;
    private final MediaQueue mediaQueue = new MediaQueue(this);
    private final List<MediaTrack> tracks = new ArrayList<>();
    private MediaInfo item;
    private String state = IDLE;
    private long positionMs;
    private long anchorRealtimeMs;
    private long durationMs = -1;
    private double rate = 1.0;
    private long[] activeTrackIds = new long[0];

    public RemoteMediaClient(Handler handler, Runnable onChange) {
        this.handler = handler;
        this.onChange = onChange;
    }

    public MediaQueue getMediaQueue() {
        return mediaQueue;
    }

    public MediaInfo getMediaInfo() {
        return item;
    }

    /**
     * Unlike the Cast library's load, which returns a PendingResult and waits for the receiver,
     * this one returns nothing and changes the state at once, running onChange before a DASH
     * manifest is fetched on its own thread.
     */
    public void load(MediaLoadRequestData request) {
        MediaInfo info = request.getMediaInfo();
        item = info;
        tracks.clear();
        if (info.getMediaTracks() != null) tracks.addAll(info.getMediaTracks());
        durationMs = info.getStreamDuration() > 0 ? info.getStreamDuration() : -1;
        rate = request.getPlaybackRate() > 0 ? request.getPlaybackRate() : 1.0;
        activeTrackIds = request.getActiveTrackIds() != null ? request.getActiveTrackIds() : new long[0];
        moveTo(Math.max(0, request.getCurrentTime()), Boolean.FALSE.equals(request.getAutoplay()) ? PAUSED : PLAYING);
        String url = info.getContentUrl() != null ? info.getContentUrl() : info.getContentId();
        if ("application/dash+xml".equals(info.getContentType()) || url.contains(".mpd")) fetchManifest(info, url);
    }

    public void play() {
        if (item != null && !PLAYING.equals(state)) moveTo(ENDED.equals(state) ? 0 : getApproximateStreamPosition(), PLAYING);
    }

    public void pause() {
        if (PLAYING.equals(state)) moveTo(getApproximateStreamPosition(), PAUSED);
    }

    public void seek(MediaSeekOptions options) {
        if (item == null) return;
        long position = durationMs > 0 ? Math.min(options.getPosition(), durationMs) : options.getPosition();
        moveTo(Math.max(0, position), ENDED.equals(state) ? PAUSED : state);
    }

    public void setPlaybackRate(double playbackRate) {
        long position = getApproximateStreamPosition();
        rate = playbackRate;
        moveTo(position, state);
    }

    public void setActiveMediaTracks(long[] trackIds) {
        activeTrackIds = trackIds;
        onChange.run();
    }

    public void stop() {
        item = null;
        tracks.clear();
        activeTrackIds = new long[0];
        moveTo(0, IDLE);
    }

    /** The position now, in ms; reaching the duration while playing ends the item. */
    public long getApproximateStreamPosition() {
        // Unlike the Cast library, where this only estimates the position from the last media
        // status, reading it here past the duration while playing moves the item to ENDED and runs
        // onChange, so isPlaying and receiverState can change state too.
        if (!PLAYING.equals(state)) return positionMs;
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - anchorRealtimeMs) * rate);
        if (durationMs > 0 && position >= durationMs) {
            moveTo(durationMs, ENDED);
            return durationMs;
        }
        return position;
    }

    public boolean isPlaying() {
        getApproximateStreamPosition();
        return PLAYING.equals(state);
    }

    /** The stand-in's own: the state, the duration (-1: unknown), rate, tracks and active track ids. */
    public String receiverState() {
        getApproximateStreamPosition();
        return state;
    }

    public long receiverDuration() {
        return durationMs;
    }

    public double receiverRate() {
        return rate;
    }

    public List<MediaTrack> receiverTracks() {
        return new ArrayList<>(tracks);
    }

    public long[] receiverActiveTrackIds() {
        return activeTrackIds;
    }

    /**
     * Every play, pause, seek, rate change and stop lands here and reports through onChange
     * straight away, where the Cast library's methods return a PendingResult for the receiver's
     * answer.
     */
    private void moveTo(long position, String newState) {
        positionMs = position;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        state = newState;
        onChange.run();
    }

    private void fetchManifest(MediaInfo info, String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                DashManifest manifest = new DashManifestParser().parse(Uri.parse(url), in);
                List<MediaTrack> found = new ArrayList<>();
                long nextId = 1000;
                for (AdaptationSet set : manifest.getPeriod(0).adaptationSets) {
                    if (set.type != C.TRACK_TYPE_AUDIO && set.type != C.TRACK_TYPE_TEXT) continue;
                    Format format = set.representations.get(0).format;
                    String id = set.id != AdaptationSet.ID_UNSET ? String.valueOf(set.id) : format.id;
                    found.add(new MediaTrack.Builder(nextId++, set.type == C.TRACK_TYPE_AUDIO ? MediaTrack.TYPE_AUDIO : MediaTrack.TYPE_TEXT)
                            .setLanguage(format.language).setName(format.label).setContentId(url)
                            .setCustomData(new JSONObject().put("id", id)).build());
                }
                long duration = manifest.durationMs;
                handler.post(() -> {
                    if (item != info) return;
                    tracks.addAll(found);
                    if (durationMs <= 0 && duration != C.TIME_UNSET) durationMs = duration;
                    if (activeTrackIds.length == 0) {
                        for (MediaTrack track : tracks) {
                            if (track.getType() == MediaTrack.TYPE_AUDIO) {
                                activeTrackIds = new long[] {track.getId()};
                                break;
                            }
                        }
                    }
                    onChange.run();
                });
            } catch (Exception e) {
                // A manifest that can't be had gives the item no tracks of its own.
            }
        }).start();
    }
}
