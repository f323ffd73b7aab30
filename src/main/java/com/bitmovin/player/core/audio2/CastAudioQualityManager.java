/*
 * Tracks audio qualities while a cast session is active, driven by messages from the cast session
 * rather than by local track selection. The constructor subscribes two listeners: one replaces the
 * quality list when the receiver reports available qualities, and one adopts a remote quality
 * switch and emits AudioQualityChanged. dispose removes both listeners before the base class
 * cleans up. The playback quality is read from the last cast PlayerState, if there is one.
 */
package com.bitmovin.player.core.audio2;

import com.bitmovin.player.api.event.SourceEvent;
import com.bitmovin.player.api.media.audio.quality.AudioQuality;
import com.bitmovin.player.casting.PlayerState;
import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.event.PrivateCastListener;
import com.bitmovin.player.core.track.AbstractCastQualitySelector;
import com.bitmovin.player.event.PrivateCastEvent;

public class CastAudioQualityManager extends AbstractCastQualitySelector<AudioQuality> implements AudioQualityManager {

    /**
     * The listeners are kept as fields so that dispose can unsubscribe the same instances that
     * attach subscribed.
     */
    private final PrivateCastListener<PrivateCastEvent.GetAvailableAudioQualities> qualitiesListener = this::onAvailableQualities;
    private final PrivateCastListener<PrivateCastEvent.RemoteAudioQualityChanged> changedListener = this::onRemoteQualityChanged;

    public CastAudioQualityManager(CastMessagingService castMessagingService,
                                   PlayerEventEmitter eventEmitter,
                                   SourceProvider sourceProvider) {
        super(AudioQualityManager.DEFAULT_QUALITY, castMessagingService, eventEmitter, sourceProvider);
        // Subscribing in the constructor means a new manager receives cast events at once, with no
        // separate start call.
        attach();
    }

    private void onAvailableQualities(PrivateCastEvent.GetAvailableAudioQualities event) {
        updateQualities(event.getAudioQualities());
    }

    private void onRemoteQualityChanged(PrivateCastEvent.RemoteAudioQualityChanged event) {
        // A change with no target id is ignored. The source id may still resolve to null, and it
        // is then passed on as the old quality.
        if (event.getTargetQualityId() != null) {
            AudioQuality newQuality = findQualityById(event.getTargetQualityId());
            AudioQuality oldQuality = findQualityById(event.getSourceQualityId());
            // This is a reference comparison. An event fires only when the target id resolves to a
            // known quality and that quality is a different object from the resolved source
            // quality.
            if (newQuality != null && newQuality != oldQuality) {
                this.selectedQuality = newQuality;
                eventEmitter.emit(new SourceEvent.AudioQualityChanged(oldQuality, newQuality));
            }
        }
    }

    @Override
    protected AudioQuality createQuality(AudioQuality quality, String label) {
        return new AudioQuality(quality.getId(), label, quality.getBitrate(), quality.getCodec());
    }

    @Override
    public void dispose() {
        // Both subscriptions are removed before super.dispose, so no cast message can reach this
        // manager while the base class tears down.
        castSessionManager.unsubscribe(qualitiesListener);
        castSessionManager.unsubscribe(changedListener);
        super.dispose();
    }

    @Override
    protected void attach() {
        super.attach();
        castSessionManager.subscribe(PrivateCastEvent.GetAvailableAudioQualities.class, qualitiesListener);
        castSessionManager.subscribe(PrivateCastEvent.RemoteAudioQualityChanged.class, changedListener);
    }

    @Override
    public AudioQuality getPlaybackAudioData() {
        // castState is read once into a local, so the null check and the read see the same state
        // even if the field is replaced in between.
        final PlayerState state = castState;
        if (state != null) {
            return state.getPlaybackAudioData();
        }
        return null;
    }
}
