// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's player. It keeps what its calls give it: the media sources, the playback state, whether
// it should play, the position, volume, speed, seek parameters, repeat mode and surface.
// States as the engine's Player defines them (listeners told of every change): prepare() prepares the
// sources and goes to BUFFERING; READY comes (on the playback loop's next 10 ms tick) once the playing
// source's timeline has come and its first period is prepared (a source that makes no periods is ready
// with its timeline). A source's failed
// preparation (maybeThrowSourceInfoRefreshError, asked after preparing and while waiting for a
// timeline) is reported as onPlayerError with the source's period id, and the player goes IDLE.
// The player's timeline is made of its sources' refreshed timelines (a placeholder window, carrying
// the source's media item, until one comes); its duration and liveness are the current window's.
// Ready with a video output, it tells listeners that the first frame of that output was rendered.
// While ready and asked to play, the position advances with SystemClock (the test host's fake clock
// under tests) at the playback speed, clamped at the window's duration (not live), where playback
// ends (ENDED). Listeners are told on the application looper; all calls are expected on that
// looper. The playing source's first period is made, prepared and given the track selector's
// selection (again when the selector invalidates it); a seek is reported to analytics listeners as a
// position discontinuity.
package com.bitmovin.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.PlaybackParameters;
import com.bitmovin.media3.common.Player;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener;
import com.bitmovin.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.common.util.Util;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.SampleStream;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectorResult;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectionArray;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelector;
import com.bitmovin.media3.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ExoPlayer {
    private static final int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
    private static final int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;
    /** How often a source still without its timeline is asked for its error, in ms. */
    private static final long SOURCE_CHECK_INTERVAL_MS = 100;
    /** The interval of the engine's playback loop, in which it finds itself ready, in ms. */
    private static final long PLAYBACK_LOOP_INTERVAL_MS = 10;
    private static final TrackSelectionArray NO_TRACK_SELECTIONS = new TrackSelectionArray();

    private final Looper applicationLooper;
    private final Handler applicationHandler;
    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private final BandwidthMeter bandwidthMeter;
    private final boolean useLazyPreparation;
    private final CopyOnWriteArraySet<Player.Listener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AnalyticsListener> analyticsListeners =
            new CopyOnWriteArraySet<>();
    private final List<MediaSource> mediaSources = new ArrayList<>();
    /** The sources prepared, and the timeline each has given (none yet: a placeholder window). */
    private final Map<MediaSource, Timeline> sourceTimelines = new IdentityHashMap<>();
    private final Set<MediaSource> preparedSources = Collections.newSetFromMap(new IdentityHashMap<>());
    private final MediaSource.MediaSourceCaller sourceCaller = this::onSourceInfoRefreshed;
    private final Runnable sourceCheck = this::checkSources;
    private final Runnable endCheck = this::checkEnd;
    private final Runnable readyCheck = this::checkReady;

    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** The position at positionClockMs, in ms. */
    private long positionMs;
    private long positionClockMs = SystemClock.elapsedRealtime();
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private SeekParameters seekParameters;
    private float volume = 1f;
    private int repeatMode;
    private Object videoOutput;
    private boolean firstFrameRendered;
    private boolean isPlaying;
    private boolean released;

    private ExoPlayer(Builder builder) {
        applicationLooper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        applicationHandler = new Handler(applicationLooper);
        renderers = builder.renderersFactory.createRenderers(applicationHandler);
        trackSelector = builder.trackSelector;
        loadControl = builder.loadControl;
        bandwidthMeter = builder.bandwidthMeter;
        useLazyPreparation = builder.useLazyPreparation;
        if (builder.analyticsCollector != null) {
            analyticsListeners.add(builder.analyticsCollector);
        }
        if (trackSelector != null) trackSelector.init(() -> applicationHandler.post(this::selectTracks), bandwidthMeter);
    }

    public Looper getApplicationLooper() {
        return applicationLooper;
    }

    /** The stand-in has no playback thread: it plays on the application looper. */
    public Looper getPlaybackLooper() {
        return applicationLooper;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    public void setMediaSources(List<? extends MediaSource> sources, boolean resetPosition) {
        mediaSources.clear();
        mediaSources.addAll(sources);
        if (resetPosition) {
            windowIndex = 0;
            setPosition(0);
        }
        onPlaylistChanged();
    }

    public void addMediaSource(int index, MediaSource source) {
        mediaSources.add(Math.min(index, mediaSources.size()), source);
        onPlaylistChanged();
    }

    /** An idle player prepares its sources: BUFFERING until the playing one is ready, ENDED without sources. */
    public void prepare() {
        if (released || playbackState != Player.STATE_IDLE) return;
        setPosition(getCurrentPosition());
        setPlaybackState(Player.STATE_BUFFERING);
        prepareSources();
        updatePlaybackState();
    }

    /**
     * As the engine does on prepare, each source starts loading (a DASH source its manifest); their
     * errors are asked for on the playback loop's next turn.
     */
    private void prepareSources() {
        for (MediaSource source : new ArrayList<>(mediaSources)) {
            if (preparedSources.add(source)) source.prepareSource(sourceCaller, null, PlayerId.UNSET);
        }
        applicationHandler.removeCallbacks(sourceCheck);
        applicationHandler.post(sourceCheck);
    }

    /**
     * Asks the sources still without a timeline for their preparation error: the first is the player's
     * error (IDLE); while none has failed, they are asked again until their timelines come.
     */
    private void checkSources() {
        applicationHandler.removeCallbacks(sourceCheck);
        if (playbackState == Player.STATE_IDLE || released) return;
        boolean waiting = false;
        for (MediaSource source : new ArrayList<>(mediaSources)) {
            if (sourceTimelines.containsKey(source)) continue;
            waiting = true;
            try {
                source.maybeThrowSourceInfoRefreshError();
            } catch (IOException e) {
                reportSourceError(e, getCurrentTimeline().getUidOfPeriod(periodIndexOf(source)));
                return;
            }
        }
        // The playing period's preparation, and its selected tracks' samples (their DRM sessions), fail the same way.
        if (playingPeriod != null && !isPlayingPeriodReady()) {
            waiting = true;
            try {
                playingPeriod.maybeThrowPrepareError();
                for (SampleStream stream : playingStreams) if (stream != null) stream.maybeThrowError();
            } catch (IOException e) {
                reportSourceError(e, playingPeriodId.periodUid);
                return;
            }
        }
        updatePlaybackState();
        if (waiting) applicationHandler.postDelayed(sourceCheck, SOURCE_CHECK_INTERVAL_MS);
    }

    /** A source's error is the player's: it stops (IDLE) and tells listeners, naming the period. */
    private void reportSourceError(IOException cause, Object periodUid) {
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause, new MediaSource.MediaPeriodId(periodUid));
        stop();
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    /** The index of the source's first period in the player's timeline. */
    private int periodIndexOf(MediaSource source) {
        Timeline timeline = getCurrentTimeline();
        return timeline.getWindow(mediaSources.indexOf(source), new Timeline.Window()).firstPeriodIndex;
    }

    /**
     * A prepared player without sources has ended; with them it buffers until the playing period is
     * prepared, and is ready on the next tick of the engine's playback loop after that.
     */
    private void updatePlaybackState() {
        if (playbackState == Player.STATE_IDLE) return;
        if (mediaSources.isEmpty()) {
            setPlaybackState(Player.STATE_ENDED);
        } else if (!isPlayingPeriodReady() && playbackState != Player.STATE_ENDED) {
            setPlaybackState(Player.STATE_BUFFERING);
        } else if (playbackState == Player.STATE_BUFFERING && !applicationHandler.hasCallbacks(readyCheck)) {
            applicationHandler.postDelayed(readyCheck, PLAYBACK_LOOP_INTERVAL_MS);
        }
        renderFirstFrame();
        updateIsPlaying();
    }

    private void checkReady() {
        if (playbackState != Player.STATE_BUFFERING || !isPlayingPeriodReady()) return;
        setPlaybackState(Player.STATE_READY);
        renderFirstFrame();
        updateIsPlaying();
    }

    private void setPlaybackState(int playbackState) {
        if (playbackState == this.playbackState) return;
        this.playbackState = playbackState;
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onPlaybackStateChanged(playbackState);
            }
        });
    }

    public void stop() {
        setPosition(getCurrentPosition());
        setPlaybackState(Player.STATE_IDLE);
        updateIsPlaying();
    }

    public void release() {
        stop();
        releasePlayingPeriod();
        released = true;
        listeners.clear();
        analyticsListeners.clear();
        applicationHandler.removeCallbacksAndMessages(null);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        updateIsPlaying();
    }

    /** Tells listeners when the position starts or stops advancing; plans the check for its end. */
    private void updateIsPlaying() {
        boolean isPlaying = playbackState == Player.STATE_READY && playWhenReady;
        scheduleEndCheck(isPlaying);
        if (isPlaying == this.isPlaying) return;
        this.isPlaying = isPlaying;
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying);
            }
        });
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** A seek into another window plays that window's period; a seek back from the end buffers again. */
    public void seekTo(int windowIndex, long positionMs) {
        int oldWindowIndex = this.windowIndex;
        this.windowIndex = windowIndex;
        if (windowIndex != oldWindowIndex) {
            releasePlayingPeriod();
            createPlayingPeriod();
        }
        setPosition(clampToDuration(Math.max(0, positionMs)));
        if (playbackState == Player.STATE_ENDED && !mediaSources.isEmpty()) setPlaybackState(Player.STATE_BUFFERING);
        updatePlaybackState();
        reportSeek(oldWindowIndex);
    }

    /** The position in ms; it advances with the clock while ready and asked to play, up to the window's end. */
    public long getCurrentPosition() {
        if (playbackState != Player.STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - positionClockMs;
        return clampToDuration(positionMs + (long) (elapsedMs * playbackParameters.speed));
    }

    /** The duration of a window that is not live, TIME_UNSET otherwise. */
    private long getEndMs() {
        return isCurrentWindowLive() ? C.TIME_UNSET : getDuration();
    }

    private long clampToDuration(long positionMs) {
        long endMs = getEndMs();
        return endMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, endMs);
    }

    /** While playing towards a known end, playback is checked again when the position reaches it. */
    private void scheduleEndCheck(boolean isPlaying) {
        applicationHandler.removeCallbacks(endCheck);
        long endMs = getEndMs();
        if (!isPlaying || endMs == C.TIME_UNSET) return;
        long delayMs = (long) Math.ceil((endMs - getCurrentPosition()) / playbackParameters.speed);
        applicationHandler.postDelayed(endCheck, Math.max(0, delayMs));
    }

    /** At the window's end playback ends: the position stays there and stops advancing. */
    private void checkEnd() {
        long endMs = getEndMs();
        if (playbackState != Player.STATE_READY || endMs == C.TIME_UNSET) return;
        if (getCurrentPosition() < endMs) {
            scheduleEndCheck(isPlaying);
            return;
        }
        setPosition(endMs);
        setPlaybackState(Player.STATE_ENDED);
        updateIsPlaying();
    }

    /** Ready, the engine holds what its load control keeps ahead of the position (loaded at once), up to a known end. */
    public long getBufferedPosition() {
        long positionMs = getCurrentPosition();
        if (playbackState != Player.STATE_READY) return positionMs;
        long bufferedMs = positionMs + (loadControl != null ? loadControl.maxBufferUs / 1000 : DefaultLoadControl.DEFAULT_MAX_BUFFER_MS);
        long endMs = getEndMs();
        return endMs == C.TIME_UNSET ? bufferedMs : Math.min(bufferedMs, endMs);
    }

    /** The current window's duration in ms, TIME_UNSET while it is not known. */
    public long getDuration() {
        Timeline.Window window = getCurrentWindow();
        return window == null ? C.TIME_UNSET : window.getDurationMs();
    }

    public Timeline getCurrentTimeline() {
        return new PlaylistTimeline(mediaSources, sourceTimelines);
    }

    public boolean isCurrentWindowLive() {
        Timeline.Window window = getCurrentWindow();
        return window != null && window.isLive();
    }

    private Timeline.Window getCurrentWindow() {
        Timeline timeline = getCurrentTimeline();
        return windowIndex < timeline.getWindowCount() ? timeline.getWindow(windowIndex, new Timeline.Window()) : null;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        setPosition(getCurrentPosition());
        this.playbackParameters = playbackParameters;
        scheduleEndCheck(isPlaying);
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setVideoSurface(Surface surface) {
        setVideoOutput(surface);
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        setVideoOutput(surfaceHolder);
    }

    private void setVideoOutput(Object videoOutput) {
        this.videoOutput = videoOutput;
        firstFrameRendered = false;
        renderFirstFrame();
    }

    /** Once per output and playlist: the first frame shows as soon as the player is ready. */
    private void renderFirstFrame() {
        if (firstFrameRendered || videoOutput == null || playbackState != Player.STATE_READY) return;
        firstFrameRendered = true;
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onRenderedFirstFrame();
            }
        });
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    public Renderer getRenderer(int index) {
        return renderers[index];
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
    }

    /** Sources that left are forgotten; a prepared player prepares those that came. */
    private void onPlaylistChanged() {
        if (playingPeriodSource != null && playingPeriodSource != playingSource()) releasePlayingPeriod();
        for (MediaSource source : new ArrayList<>(preparedSources)) {
            if (!mediaSources.contains(source)) source.releaseSource(sourceCaller);
        }
        preparedSources.retainAll(mediaSources);
        sourceTimelines.keySet().retainAll(mediaSources);
        firstFrameRendered = false;
        // As media3, a player that ended on an empty list buffers again when a source comes.
        if (playbackState == Player.STATE_ENDED && playingPeriodSource == null && playingSource() != null) {
            setPlaybackState(Player.STATE_BUFFERING);
        }
        notifyTimelineChanged(TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        createPlayingPeriod();
        if (playbackState != Player.STATE_IDLE) prepareSources();
        updatePlaybackState();
    }

    private MediaSource playingSource() {
        return windowIndex < mediaSources.size() ? mediaSources.get(windowIndex) : null;
    }

    private void notifyTimelineChanged(int reason) {
        Timeline timeline = getCurrentTimeline();
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onTimelineChanged(timeline, reason);
            }
        });
    }

    // The period lifecycle of a real engine, shortened to the playing period: once the playing
    // source gives its timeline, its first period is created and prepared; once prepared, the track
    // selector selects among its track groups for the renderers and the period takes the selections
    // (which the library's periods hand on); a selection made out of date is made again.
    private final Allocator allocator = new Allocator() { };
    private MediaSource playingPeriodSource;
    private MediaPeriod playingPeriod;
    private MediaSource.MediaPeriodId playingPeriodId;
    private boolean playingPeriodPrepared;
    private SampleStream[] playingStreams = new SampleStream[0];

    /** A source's new timeline: the player's timeline changes, and the playing period may be made. */
    private void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
        if (Looper.myLooper() != applicationLooper) {
            applicationHandler.post(() -> onSourceInfoRefreshed(source, timeline));
            return;
        }
        if (released || !preparedSources.contains(source)) return;
        Timeline previous = sourceTimelines.put(source, timeline);
        boolean hadRealWindow = previous != null && !previous.getWindow(0, new Timeline.Window()).isPlaceholder;
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        // As media3, the first real window of the playing source starts at its default position
        // (behind a live window's edge) unless playback has moved meanwhile.
        if (source == playingSource() && !hadRealWindow && !window.isPlaceholder && getCurrentPosition() == 0) {
            setPosition(Math.max(0, window.defaultPositionUs / 1000));
        }
        // As media3 keeps the period's position, a live window that moved on in its period moves the
        // position in the window back by as much.
        if (source == playingSource() && hadRealWindow && previous.getPeriodCount() > 0 && timeline.getPeriodCount() > 0) {
            long movedMs = previous.getPeriod(0, new Timeline.Period()).getPositionInWindowMs()
                    - timeline.getPeriod(0, new Timeline.Period()).getPositionInWindowMs();
            if (movedMs != 0) setPosition(Math.max(0, getCurrentPosition() - movedMs));
        }
        notifyTimelineChanged(TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
        createPlayingPeriod();
        updatePlaybackState();
        scheduleEndCheck(isPlaying);
    }

    /** The playing source's first period, once its timeline has come; a source that makes none plays without. */
    private void createPlayingPeriod() {
        MediaSource source = playingSource();
        Timeline timeline = source == null ? null : sourceTimelines.get(source);
        if (playingPeriodSource != null || timeline == null || timeline.getPeriodCount() == 0) return;
        MediaSource.MediaPeriodId id = new MediaSource.MediaPeriodId(timeline.getUidOfPeriod(0));
        long positionUs = Util.msToUs(getCurrentPosition());
        playingPeriodSource = source;
        playingPeriodId = id;
        try {
            playingPeriod = source.createPeriod(id, allocator, positionUs);
        } catch (UnsupportedOperationException e) {
            return; // A source of the stand-in that makes no periods plays without one.
        }
        MediaPeriod period = playingPeriod;
        period.prepare(new MediaPeriod.Callback() {
            @Override
            public void onPrepared(MediaPeriod mediaPeriod) {
                if (period != playingPeriod) return;
                playingPeriodPrepared = true;
                selectTracks();
                checkSources();
            }

            @Override
            public void onContinueLoadingRequested(MediaPeriod mediaPeriod) {
            }
        }, positionUs);
    }

    /** Selects the prepared playing period's tracks, in the player's timeline, and hands them to it. */
    private void selectTracks() {
        if (playingPeriod == null || !playingPeriodPrepared || trackSelector == null) return;
        RendererCapabilities[] capabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            capabilities[i] = renderers[i].getCapabilities();
        }
        Timeline timeline = getCurrentTimeline();
        Object periodUid = timeline.getUidOfPeriod(timeline.getWindow(windowIndex, new Timeline.Window()).firstPeriodIndex);
        TrackSelectorResult result = trackSelector.selectTracks(capabilities, playingPeriod.getTrackGroups(),
                new MediaSource.MediaPeriodId(periodUid), timeline, false);
        int count = result.selections.length;
        SampleStream[] streams = new SampleStream[count];
        playingPeriod.selectTracks(result.selections, new boolean[count], streams, new boolean[count],
                Util.msToUs(getCurrentPosition()));
        playingStreams = streams;
        playSelection(result, timeline, periodUid);
    }

    // What plays of a selection: as its renderers do once the selected tracks start playing, the
    // player keeps the selections and the audio and video input formats, and analytics listeners
    // hear each new input format, in the playing window. It reports no track changes: its playing
    // period holds no side-loaded subtitles, which the library adds to a prepared period's tracks.
    private TrackSelectionArray currentTrackSelections = NO_TRACK_SELECTIONS;
    private Format audioFormat;
    private Format videoFormat;

    private void playSelection(TrackSelectorResult result, Timeline timeline, Object periodUid) {
        trackSelector.onSelectionActivated(result.info);
        currentTrackSelections = new TrackSelectionArray(result.selections);
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime();
        eventTime.timeline = timeline;
        eventTime.currentTimeline = timeline;
        eventTime.mediaPeriodId = new MediaSource.MediaPeriodId(periodUid);
        eventTime.windowIndex = windowIndex;
        eventTime.currentWindowIndex = windowIndex;
        Format audio = null;
        Format video = null;
        for (int i = 0; i < result.selections.length; i++) {
            if (result.selections[i] == null) continue;
            int type = renderers[i].getTrackType();
            if (type == C.TRACK_TYPE_AUDIO && audio == null) audio = result.selections[i].getSelectedFormat();
            if (type == C.TRACK_TYPE_VIDEO && video == null) video = result.selections[i].getSelectedFormat();
        }
        boolean audioChanged = audio != null && audio != audioFormat;
        boolean videoChanged = video != null && video != videoFormat;
        audioFormat = audio;
        videoFormat = video;
        for (AnalyticsListener listener : analyticsListeners) {
            if (audioChanged) listener.onAudioInputFormatChanged(eventTime, audioFormat, null);
            if (videoChanged) listener.onVideoInputFormatChanged(eventTime, videoFormat, null);
        }
    }

    /** The selections of the playing period, one per renderer. */
    public TrackSelectionArray getCurrentTrackSelections() {
        return currentTrackSelections;
    }

    /** The format of the audio track playing (null: none). */
    public Format getAudioFormat() {
        return audioFormat;
    }

    /** The format of the video track playing (null: none). */
    public Format getVideoFormat() {
        return videoFormat;
    }

    /** Whether the playing source has its timeline and its period (if it makes one) is prepared with its samples ready (a protected track's once its DRM session has keys). */
    private boolean isPlayingPeriodReady() {
        return playingPeriodSource != null && (playingPeriod == null || playingPeriodPrepared
                && java.util.Arrays.stream(playingStreams).allMatch(stream -> stream == null || stream.isReady()));
    }

    private void releasePlayingPeriod() {
        if (playingPeriod != null) playingPeriodSource.releasePeriod(playingPeriod);
        playingPeriod = null;
        playingPeriodSource = null;
        playingPeriodPrepared = false;
        playingStreams = new SampleStream[0];
        currentTrackSelections = NO_TRACK_SELECTIONS;
        audioFormat = null;
        videoFormat = null;
    }

    /** As media3, a seek is a discontinuity of the position (reason 1, seek) that analytics listeners hear. */
    private void reportSeek(int oldWindowIndex) {
        Timeline timeline = getCurrentTimeline();
        if (windowIndex >= timeline.getWindowCount()) return;
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime();
        eventTime.currentTimeline = timeline;
        Player.PositionInfo oldPosition = new Player.PositionInfo(oldWindowIndex < timeline.getWindowCount()
                ? timeline.getUidOfPeriod(timeline.getWindow(oldWindowIndex, new Timeline.Window()).firstPeriodIndex) : null, oldWindowIndex);
        Player.PositionInfo newPosition = new Player.PositionInfo(
                timeline.getUidOfPeriod(timeline.getWindow(windowIndex, new Timeline.Window()).firstPeriodIndex), windowIndex);
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPositionDiscontinuity(eventTime, oldPosition, newPosition, 1);
        }
    }

    /**
     * The sources' timelines one after another: each source's window (its first) and periods, with
     * the periods' own uids; a source without a timeline yet has a placeholder window of one period
     * (of unknown duration, carrying the source's media item, the source itself its period's uid).
     */
    private static final class PlaylistTimeline extends Timeline {
        private final List<MediaSource> sources;
        private final List<Timeline> timelines = new ArrayList<>();
        private final int[] firstPeriodIndices;
        private final int periodCount;

        PlaylistTimeline(List<MediaSource> sources, Map<MediaSource, Timeline> sourceTimelines) {
            this.sources = new ArrayList<>(sources);
            firstPeriodIndices = new int[sources.size()];
            int periods = 0;
            for (int i = 0; i < sources.size(); i++) {
                Timeline timeline = sourceTimelines.get(sources.get(i));
                timelines.add(timeline);
                firstPeriodIndices[i] = periods;
                periods += timeline == null ? 1 : Math.max(1, timeline.getPeriodCount());
            }
            periodCount = periods;
        }

        @Override
        public int getWindowCount() {
            return sources.size();
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.manifest = null;
            window.windowStartTimeMs = C.TIME_UNSET;
            window.durationUs = C.TIME_UNSET;
            window.liveConfiguration = null;
            window.isPlaceholder = false;
            window.defaultPositionUs = 0;
            Timeline timeline = timelines.get(windowIndex);
            if (timeline == null) {
                window.mediaItem = sources.get(windowIndex).getMediaItem();
                window.isPlaceholder = true;
                window.lastPeriodIndex = 0;
            } else {
                timeline.getWindow(0, window);
            }
            window.firstPeriodIndex = firstPeriodIndices[windowIndex];
            window.lastPeriodIndex += firstPeriodIndices[windowIndex];
            return window;
        }

        @Override
        public int getPeriodCount() {
            return periodCount;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            int windowIndex = sources.size() - 1;
            while (firstPeriodIndices[windowIndex] > periodIndex) windowIndex--;
            Timeline timeline = timelines.get(windowIndex);
            period.durationUs = C.TIME_UNSET;
            period.positionInWindowUs = 0;
            if (timeline == null) {
                period.uid = sources.get(windowIndex);
            } else {
                timeline.getPeriod(periodIndex - firstPeriodIndices[windowIndex], period);
            }
            period.windowIndex = windowIndex;
            period.periodIndex = periodIndex;
            return period;
        }

        @Override
        public Period getPeriodByUid(Object uid, Period period) {
            for (int i = 0; i < periodCount; i++) {
                if (uid.equals(getPeriod(i, period).uid)) return period;
            }
            return null;
        }
    }

    public static final class Builder {
        private final RenderersFactory renderersFactory;
        private TrackSelector trackSelector;
        private DefaultLoadControl loadControl;
        private BandwidthMeter bandwidthMeter;
        private DefaultAnalyticsCollector analyticsCollector;
        private boolean useLazyPreparation = true;

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.renderersFactory = renderersFactory;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        /** Whether sources are prepared only when played (true) or all at once (false). */
        public Builder setUseLazyPreparation(boolean useLazyPreparation) {
            this.useLazyPreparation = useLazyPreparation;
            return this;
        }

        public Builder setAnalyticsCollector(DefaultAnalyticsCollector analyticsCollector) {
            this.analyticsCollector = analyticsCollector;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(this);
        }
    }
}
