/*
 * Turns a media3 TrackGroup plus the source configuration into a player AudioTrack, and reports
 * filtered tracks as source warnings. buildAudioTrack scans the group's formats to pick a
 * language, a label and roles. It then assembles a provisional track with an empty url, offers
 * that track to the configured AudioLabeler, and copies it into the returned track, using the
 * labeler's label when the labeler gives one. The warning path builds a message from the track's
 * language and sends a MediaFiltered warning to the DeficiencyService.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.api.event.SourceEvent;
import com.bitmovin.player.api.media.MediaTrackRole;
import com.bitmovin.player.api.media.audio.AudioLabeler;
import com.bitmovin.player.api.media.audio.AudioTrack;
import com.bitmovin.player.api.source.SourceConfig;
import com.bitmovin.player.api.source.SourceType;
import com.bitmovin.player.core.loader.TrackListKt;
import com.bitmovin.player.core.media.MediaTrackUtils;
import com.bitmovin.player.core.messages.DeficiencyService;

import java.util.Iterator;
import java.util.List;

public final class AudioTrackBuilder {
    /**
     * Public entry point; id and isDefault go into the track unchanged and are not derived from
     * the group.
     */
    public static final AudioTrack createAudioTrack(TrackGroup primaryGroup,
            SourceConfig config,
            String id,
            boolean isDefault
           ) {
        return buildAudioTrack(primaryGroup, config, id, isDefault);
    }

    /**
     * Ignores the track argument; it takes roles before language while the AudioTrack constructor
     * takes language before roles, so the arguments are reordered here.
     */
    private static final AudioTrack newAudioTrack(AudioTrack track, String url, String label, String id, boolean isDefault, List<MediaTrackRole> roles, String language) {
        return new AudioTrack(url, label, id, isDefault, language, roles);
    }

    /**
     * Reports a filtered audio track.
     */
    public static final void reportFilteredTrack(DeficiencyService deficiencyService, AudioTrack track) {
        emitFilteredWarning(deficiencyService, track);
    }

    private static final AudioTrack buildAudioTrack(TrackGroup primaryGroup, SourceConfig config, String id, boolean isDefault) {
        Object roleElement;
        Format format;
        Object languageElement;
        String language;
        Object labelElement;
        // The same list is scanned three times, each time from a fresh iterator, so the searches
        // do not affect one another.
        Iterable tracks = TrackListKt.toTrackList(primaryGroup);
        Iterator languageIterator = tracks.iterator();
        // The language comes from the first format with a non-null language, so later formats with a
        // different language are ignored.
        while (true) {
            if (!languageIterator.hasNext()) {
                languageElement = null;
                break;
            }
            Object element = languageIterator.next();
            format = (Format) element;
            if (format.language != null) {
                languageElement = element;
                break;
            }
        }
        Format languageFormat = (Format) languageElement;
        // Example: formats with languages null, "en", "de" give "en"; a group whose formats all
        // lack a language gives "unknown".
        if (languageFormat == null || (language = languageFormat.language) == null) {
            language = "unknown";
        }
        SourceType sourceType = config.getType();
        String label;
        // Only HLS sources search the formats for a label; if no format has a non-null id, the
        // label becomes the empty string.
        if (sourceType == SourceType.Hls) {
            Iterator labelIterator = tracks.iterator();
            while (true) {
                if (!labelIterator.hasNext()) {
                    labelElement = null;
                    break;
                }
                Object element = labelIterator.next();
                format = (Format) element;
                if (format.id != null) {
                    labelElement = element;
                    break;
                }
            }
            Format labelFormat = (Format) labelElement;
            // Example: format ids null and then "a1" give the label "a1".
            if (labelFormat == null || (label = labelFormat.id) == null) {
                label = "";
            }
        } else {
            // Non-HLS sources are labelled with their language
            label = language;
        }
        List roles;
        // Roles come from the first format with a non-null id, the same field the HLS label search
        // uses, and this search runs for every source type.
        Iterator roleIterator = tracks.iterator();
        while (true) {
            if (!roleIterator.hasNext()) {
                roleElement = null;
                break;
            }
            Object element = roleIterator.next();
            format = (Format) element;
            if (format.id != null) {
                roleElement = element;
                break;
            }
        }
        Format roleFormat = (Format) roleElement;
        // With no matching format, or when getRoles returns null, the roles fall back to an empty
        // list.
        if (roleFormat == null || (roles = MediaTrackUtils.getRoles(roleFormat)) == null) {
            roles = java.util.Collections.emptyList();
        }
        // The url is always the empty string here and is carried unchanged into the returned
        // track.
        AudioTrack placeholderAudioTrack = new AudioTrack("", label, id, isDefault, language, roles);
        AudioLabeler audioLabeler = config.getLabelingConfig().getAudioLabeler();
        // The labeler sees the provisional track, so it can read the computed language, label and
        // roles; without a labeler, or when it returns null, the computed label stays.
        String audioLabel = audioLabeler != null ? audioLabeler.getAudioLabel(placeholderAudioTrack) : null;
        if (audioLabel == null) {
            audioLabel = placeholderAudioTrack.getLabel();
        }
        // Only the label can differ from the provisional track; every other field is copied
        // across.
        return newAudioTrack(placeholderAudioTrack, placeholderAudioTrack.getUrl(), audioLabel, placeholderAudioTrack.getId(), placeholderAudioTrack.isDefault(), placeholderAudioTrack.getRoles(), placeholderAudioTrack.getLanguage());
    }

    private static final void emitFilteredWarning(DeficiencyService deficiencyService, AudioTrack track) {
        // For a track built above from formats with no language, this message reads "language
        // unknown".
        String message = "An audio track for language " + track.getLanguage() + " was filtered out of the source";
        deficiencyService.emit(new SourceEvent.Warning(SourceWarningCode.MediaFiltered, message));
    }
}
