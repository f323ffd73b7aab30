/*
 * Looks up the audio and video quality lists that a PlaybackSession holds for one media source.
 * Both lookups scan the keys of a map keyed by CombinedPeriodId and take the first key that
 * matchesId accepts for the given MediaSourceId. The audio lookup then goes through the currently
 * selected audio track of that period. The video lookup returns the list stored under the key, or
 * falls back to the first map entry when no key matches.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.api.media.audio.quality.AudioQuality;
import com.bitmovin.player.api.media.video.quality.VideoQuality;
import com.bitmovin.player.core.loader.CombinedPeriodId;
import com.bitmovin.player.core.loader.MediaSourceId;
import com.bitmovin.player.core.loader.SourceIdMatchesKt;
import com.bitmovin.player.core.media.AudioTrackSelection;
import com.bitmovin.player.core.store.PlaybackSession;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class QualityTrackUtilsKt {
    public static final List<AudioQuality> getAudioQualities(PlaybackSession sourceState, MediaSourceId mediaSourceId) {
        return findAudioQualities(sourceState, mediaSourceId);
    }

    public static final List<VideoQuality> getVideoQualities(PlaybackSession sourceState, MediaSourceId mediaSourceId) {
        return findVideoQualities(sourceState, mediaSourceId);
    }

    /**
     * Returns null in three cases: no period key matches, the matching period has no selected
     * audio, or it has no quality map. Otherwise it returns the list stored under the selected
     * track, which may itself be null.
     */
    private static final List<AudioQuality> findAudioQualities(PlaybackSession sourceState, MediaSourceId mediaSourceId) {
        Object obj;
        // Linear scan; if several keys match, the map's iteration order decides which one is used.
        Iterator it = ((Map) sourceState.getAvailableAudioQualities().getValue()).keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (SourceIdMatchesKt.matchesId((CombinedPeriodId) obj, mediaSourceId)) {
                break;
            }
        }
        CombinedPeriodId combinedPeriodId = (CombinedPeriodId) obj;
        if (combinedPeriodId == null) {
            return null;
        }
        // The selected audio track of the matched period picks which quality list is returned;
        // qualities of the period's other audio tracks are ignored.
        AudioTrackSelection audioTrackSelection = (AudioTrackSelection) ((Map) sourceState.getSelectedAudio().getValue()).get(combinedPeriodId);
        if (audioTrackSelection == null) {
            return null;
        }
        // Nested map: period id to audio track to quality list.
        Map map = (Map) ((Map) sourceState.getAvailableAudioQualities().getValue()).get(combinedPeriodId);
        if (map != null) {
            return (List) map.get(audioTrackSelection.getAudioTrack());
        }
        return null;
    }

    private static final List<VideoQuality> findVideoQualities(PlaybackSession sourceState, MediaSourceId mediaSourceId) {
        Object obj;
        Iterator it = ((Map) sourceState.getAvailableVideoQualities().getValue()).keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (SourceIdMatchesKt.matchesId((CombinedPeriodId) obj, mediaSourceId)) {
                break;
            }
        }
        CombinedPeriodId combinedPeriodId = (CombinedPeriodId) obj;
        // Read once here and used for both the fallback and the direct lookup.
        Map map = (Map) sourceState.getAvailableVideoQualities().getValue();
        if (combinedPeriodId == null) {
            // No matching period: fall back to the qualities of the first entry
            Pair pair = (Pair) CollectionsKt.firstOrNull(MapsKt.toList(map));
            // On an empty map firstOrNull yields null and the method returns null; otherwise the
            // first entry is chosen by the map's iteration order, so its list may belong to a
            // period of another source.
            if (pair != null) {
                return (List) pair.getSecond();
            }
            return null;
        }
        return (List) map.get(combinedPeriodId);
    }
}
