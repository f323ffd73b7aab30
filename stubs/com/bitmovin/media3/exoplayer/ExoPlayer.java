// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's player. It keeps what its calls give it: the media sources, whether it is prepared,
// whether it should play, the position, volume, speed, seek parameters, repeat mode and surface.
// Prepared with sources it is ready at once (nothing to load or decode); the stand-in's sources
// carry no duration, so the duration stays unknown. Ready with a video output, it tells listeners
// that the first frame of that output was rendered. While ready and asked to play, the position
// advances with SystemClock (the test host's fake clock under tests) at the playback speed. Listeners are
// told of timeline changes and of the position starting or stopping to advance on the application
// looper; all calls are expected on that looper. The playing source's first period is made,
// prepared and given the track selector's selection (again when the selector invalidates it);
// a seek is reported to analytics listeners as a position discontinuity.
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
import com.bitmovin.media3.exoplayer.source.BaseMediaSource;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.common.util.Util;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.SampleStream;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectorResult;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectionArray;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelector;
import com.bitmovin.media3.exoplayer.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ExoPlayer {
    private static final int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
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

    /** Ready with sources, ended without. */
    public void prepare() {
        if (released) return;
        prepareSources();
        setPosition(getCurrentPosition());
        playbackState = mediaSources.isEmpty() ? Player.STATE_ENDED : Player.STATE_READY;
        renderFirstFrame();
        updateIsPlaying();
    }

    /** As the engine does on prepare, each source starts loading (a DASH source its manifest, here at once). */
    private void prepareSources() {
        for (MediaSource source : mediaSources) {
            if (source instanceof BaseMediaSource) {
                ((BaseMediaSource) source).prepareSource(null);
            } else {
                // A source that wraps another (the library's period tracking) is prepared as media3 does.
                source.prepareSource(this::onSourceInfoRefreshed, null, PlayerId.UNSET);
            }
        }
    }

    public void stop() {
        setPosition(getCurrentPosition());
        playbackState = Player.STATE_IDLE;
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

    /** Tells listeners when the position starts or stops advancing. */
    private void updateIsPlaying() {
        boolean isPlaying = playbackState == Player.STATE_READY && playWhenReady;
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

    public void seekTo(int windowIndex, long positionMs) {
        int oldWindowIndex = this.windowIndex;
        this.windowIndex = windowIndex;
        setPosition(Math.max(0, positionMs));
        reportSeek(oldWindowIndex);
    }

    /** The position in ms; it advances with the clock while ready and asked to play. */
    public long getCurrentPosition() {
        if (playbackState != Player.STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - positionClockMs;
        return positionMs + (long) (elapsedMs * playbackParameters.speed);
    }

    /** Nothing is loaded ahead of the position. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public Timeline getCurrentTimeline() {
        return new PlaylistTimeline(mediaSources);
    }

    public boolean isCurrentWindowLive() {
        return false;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        setPosition(getCurrentPosition());
        this.playbackParameters = playbackParameters;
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

    private void onPlaylistChanged() {
        if (playingPeriod != null && !mediaSources.contains(playingPeriodSource)) releasePlayingPeriod();
        if (playbackState != Player.STATE_IDLE) {
            playbackState = mediaSources.isEmpty() ? Player.STATE_ENDED : Player.STATE_READY;
        }
        firstFrameRendered = false;
        renderFirstFrame();
        updateIsPlaying();
        Timeline timeline = getCurrentTimeline();
        applicationHandler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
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
    private boolean playingPeriodPrepared;

    private void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
        if (playingPeriod != null || released || timeline.getPeriodCount() == 0
                || windowIndex >= mediaSources.size() || mediaSources.get(windowIndex) != source) return;
        MediaSource.MediaPeriodId id = new MediaSource.MediaPeriodId(timeline.getUidOfPeriod(0));
        long positionUs = Util.msToUs(getCurrentPosition());
        try {
            playingPeriod = source.createPeriod(id, allocator, positionUs);
        } catch (UnsupportedOperationException e) {
            return; // A source of the stand-in that makes no periods plays without one.
        }
        playingPeriodSource = source;
        playingPeriod.prepare(new MediaPeriod.Callback() {
            @Override
            public void onPrepared(MediaPeriod mediaPeriod) {
                playingPeriodPrepared = true;
                selectTracks();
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
        playingPeriod.selectTracks(result.selections, new boolean[count], new SampleStream[count], new boolean[count],
                Util.msToUs(getCurrentPosition()));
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

    private void releasePlayingPeriod() {
        if (playingPeriod != null) playingPeriodSource.releasePeriod(playingPeriod);
        playingPeriod = null;
        playingPeriodSource = null;
        playingPeriodPrepared = false;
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

    /** One window of one period per source, of unknown duration. */
    private static final class PlaylistTimeline extends Timeline {
        private final int count;

        PlaylistTimeline(int count) {
            this.count = count;
        }

        /** Each window carries its source's media item (null for a source that has none). */
        private final List<MediaItem> mediaItems = new ArrayList<>();

        PlaylistTimeline(List<MediaSource> sources) {
            this(sources.size());
            for (MediaSource source : sources) {
                mediaItems.add(source.getMediaItem());
            }
        }

        @Override
        public int getWindowCount() {
            return count;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.firstPeriodIndex = windowIndex;
            window.lastPeriodIndex = windowIndex;
            window.mediaItem = windowIndex < mediaItems.size() ? mediaItems.get(windowIndex) : null;
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            period.uid = periodIndex;
            period.windowIndex = periodIndex;
            period.periodIndex = periodIndex;
            return period;
        }

        @Override
        public Period getPeriodByUid(Object uid, Period period) {
            return getPeriod((Integer) uid, period);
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
