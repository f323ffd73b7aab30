/*
 * Defines the player operations the rest of the code calls instead of using a media3 player
 * directly: listener and callback registration, media source setup, playback control, video
 * surface and volume output, and read-only queries for position, duration, tracks, formats and
 * renderers. Register and remove methods come in pairs, so each kind of listener or callback that
 * can be added has a matching method to remove it.
 */
package com.bitmovin.player.core.exoplayer;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.PlaybackParameters;
import com.bitmovin.media3.common.Player;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.exoplayer.SeekParameters;
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener;
import com.bitmovin.media3.exoplayer.RendererCapabilities;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectionArray;
import com.bitmovin.player.core.metadata2.MetadataDecodedCallback;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ExoPlayerAdapter {
    void addAnalyticsListener(AnalyticsListener listener);
    void addListener(Player.Listener listener);
    void addMediaSource(int index, MediaSource source);
    /**
     * Frame callbacks are Kotlin no-argument functions returning Unit, so a Java caller's lambda
     * must return Unit.INSTANCE.
     */
    void addRenderFrameCallback(Function0<Unit> callback);
    void addMetadataDecodedCallback(MetadataDecodedCallback listener);
    Format getAudioFormat();
    long getBufferedPosition();
    long getCurrentPosition();
    Timeline getCurrentTimeline();
    TrackSelectionArray getCurrentTrackSelections();
    long getDuration();
    boolean getPlayWhenReady();
    Looper getPlaybackLooper();
    PlaybackParameters getPlaybackParameters();
    /**
     * The state is a plain int code rather than an enum, in line with the int-based constants of
     * media3's Player interface.
     */
    int getPlaybackState();
    RendererCapabilities[] getRenderers();
    int getRendererCount();
    int getRendererType(int index);
    Format getVideoFormat();
    boolean isCurrentWindowLive();
    void prepare();
    void release();
    void removeAnalyticsListener(AnalyticsListener listener);
    void removeListener(Player.Listener listener);
    void removeRenderFrameCallback(Function0<Unit> callback);
    void removeMetadataDecodedCallback(MetadataDecodedCallback listener);
    void seekTo(long positionMs);
    /**
     * Overload that also takes a window index; both forms take the target position in
     * milliseconds.
     */
    void seekTo(int windowIndex, long positionMs);
    void setMediaSourceList(List<? extends MediaSource> mediaSources, boolean resetPosition);
    void setPlayWhenReady(boolean playWhenReady);
    void setPlaybackParameters(PlaybackParameters playbackParameters);
    void setRepeatMode(int repeatMode);
    void setSeekParameters(SeekParameters seekParameters);
    void setVideoSurface(Surface surface);
    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);
    void setVolume(float volume);
    void stop();
}
