/*
 * Manages local audio qualities for the player on top of the shared quality selector, fixed to the
 * audio track type and starting from the AUTO default. Qualities are built from track formats,
 * with a bitrate-based label and the format id, or a random id if the format has none. Each time
 * the base class refreshes the quality list, a pending quality, if any, is matched by bitrate and
 * selected, falling back to auto. Playback quality changes are emitted as
 * AudioPlaybackQualityChanged events, and a filtered-out format produces a MediaFiltered warning
 * on its source.
 */
package com.bitmovin.player.core.audio2;

import android.os.Handler;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.event.SourceEvent;
import com.bitmovin.player.api.media.audio.quality.AudioQuality;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.media3.common.util.Util;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.InternalSource;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.track.AbstractQualitySelector;

public class DefaultAudioQualityManager extends AbstractQualitySelector<AudioQuality> implements AudioQualityManager {

    /**
     * Holds a quality to reapply after the next quality refresh. It is matched by bitrate, not id,
     * because ids may differ between track groups.
     */
    private AudioQuality pendingQuality;

    public DefaultAudioQualityManager(PlayerEventEmitter eventEmitter,
                                      SourceProvider sourceProvider,
                                      ConfigService configService,
                                      ExoPlayerAdapter exoPlayerAdapter,
                                      CodecPriorityTrackSelector codecPriorityTrackSelector,
                                      ExoTrackSelection.Factory trackSelectionFactory,
                                      Handler handler) {
        super(C.TRACK_TYPE_AUDIO, AudioQualityDefaults.AUTO, eventEmitter, sourceProvider, configService, exoPlayerAdapter, codecPriorityTrackSelector, trackSelectionFactory, handler);
        attach();
    }

    @Override
    protected AudioQuality createQuality(AudioQuality quality, String label) {
        return new AudioQuality(quality.getId(), label, quality.getBitrate(), quality.getCodec());
    }

    @Override
    protected boolean shouldSelectQuality() {
        // Always returns false, so the base class's quality selection that depends on this check
        // never runs for audio.
        return false;
    }

    @Override
    protected String resolveLabel(String id) {
        return null;
    }

    @Override
    protected void updateQualities(TrackGroup trackGroup) {
        // The base refresh must run first, so that the pending quality is matched against the new
        // list and not the previous one.
        super.updateQualities(trackGroup);
        applyPendingQuality();
    }

    @Override
    protected void notifyQualityChanged(AudioQuality oldQuality, AudioQuality newQuality) {
        eventEmitter.emit(new PlayerEvent.AudioPlaybackQualityChanged(oldQuality, newQuality));
    }

    @Override
    protected void onSelectedQualityChange(AudioQuality oldQuality, AudioQuality newQuality) {
        // No specific action needed for audio quality changes
    }

    /**
     * For example, an id of "main-audio" counts as available, while null or "video-1" does not.
     */
    @Override
    protected boolean isQualityAvailable(String qualityId) {
        // Audio quality available if id contains "audio"
        return qualityId != null && qualityId.contains("audio");
    }


    /**
     * Applies a pending audio quality, if any, by selecting the quality with the same bitrate or auto otherwise
     */
    private void applyPendingQuality() {
        final AudioQuality quality = pendingQuality;
        if (quality == null) return;

        int pendingBitrate = quality.getBitrate();
        // The pending quality is cleared before any selection, so it is applied at most once even
        // when no bitrate matches.
        pendingQuality = null;
        String qualityId = "auto";
        for (AudioQuality nextQuality: this.qualities) {
            // Takes the first quality whose bitrate is equal. Example: with a pending bitrate of
            // 128000 and qualities at 64000 and 128000, the second quality's id is chosen; with no
            // match, the "auto" id is kept.
            if (Util.areEqual(nextQuality.getBitrate(), pendingBitrate)) {
                qualityId = nextQuality.getId();
                break;
            }
        }

        setQualityById(qualityId);
    }

    @Override
    protected Format resolveCurrentFormat() {
        // The current format comes from the player's active audio format, not from the selected
        // quality.
        return exoPlayer.getAudioFormat();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void onDownloadFormat(InternalSource source, Format format) {
        // A format with no owning source is dropped without a warning.
        if (source == null) {
            return;
        }

        final var message = "The audio quality with ID " + format.id + ", language " + format.language + ", codecs " + format.codecs + " and bitrate " + format.bitrate + " was filtered out of the playback session";
        final SourceEvent.Warning warning = new SourceEvent.Warning(SourceWarningCode.MediaFiltered, message);
        source.getDeficiencyService().emit(warning);
    }

    @Override
    protected AudioQuality formatToQuality(Format format) {
        // Integer division truncates the bitrate. Example: 128000 gives "128kbps", 127999 gives
        // "127kbps", and any bitrate below 1000 (including negative values) gives "0kbps".
        var label = (format.bitrate / 1000) + "kbps";
        // A format without an id gets a generated id, so the same format may get a different id
        // each time it is converted.
        var id = format.id != null ? format.id : AbstractQualitySelector.generateRandomId();
        return new AudioQuality(id, label, format.bitrate, format.codecs);
    }

    @Override
    public AudioQuality getPlaybackAudioData() {
        // Returns the selected quality, which may differ from the format that is actually playing.
        return this.selectedQuality;
    }
}
