/*
 * Bridges the player's SubtitleTrack to media3. One helper turns a track into a
 * MediaItem.SubtitleConfiguration. The other checks whether any text renderer of an
 * ExoPlayerAdapter can handle a given Format. Both public methods only delegate to private ones.
 */
package com.bitmovin.player.core.sources;

import android.net.Uri;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.exoplayer.RendererCapabilities;
import com.bitmovin.player.api.media.subtitle.SubtitleTrack;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.media.LiveOffsetUtil;

public final class SubtitleTrackUtils {
    private static final MediaItem.SubtitleConfiguration buildSubtitleConfiguration(SubtitleTrack subtitleTrack) {
        String mimeType = subtitleTrack.getMimeType();
        // An explicit MIME type wins, and otherwise one is inferred from the URL. When both are
        // null the method returns null instead of a configuration, so callers must handle null.
        if (mimeType == null && (mimeType = LiveOffsetUtil.INSTANCE.inferMimeType(subtitleTrack.getUrl())) == null) {
            return null;
        }
        // The URL is passed to Uri.parse as it stands. isDefault picks selection flag 1, otherwise
        // 4. isForced picks role flag 1048576, otherwise 128. Exactly one value of each pair is
        // set.
        return new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleTrack.getUrl())).setMimeType(mimeType).setLanguage(subtitleTrack.getLanguage()).setLabel(subtitleTrack.getLabel()).setSelectionFlags(subtitleTrack.isDefault() ? 1 : 4).setRoleFlags(subtitleTrack.isForced() ? 1048576 : 128).build();
    }

    private static final boolean hasTextRendererSupporting(ExoPlayerAdapter exoPlayerAdapter, Format format) {
        int rendererCount = exoPlayerAdapter.getRendererCount();
        for (int i = 0; i < rendererCount; i++) {
            // getRendererType and getRenderers are indexed by the same i. A renderer counts only
            // if its supportsFormat result is at least FORMAT_HANDLED. The loop stops at the first
            // match, and with zero renderers the method returns false.
            if (exoPlayerAdapter.getRendererType(i) == C.TRACK_TYPE_TEXT && exoPlayerAdapter.getRenderers()[i].supportsFormat(format) >= RendererCapabilities.FORMAT_HANDLED) {
                return true;
            }
        }
        return false;
    }

    public static final MediaItem.SubtitleConfiguration toSubtitleConfiguration(SubtitleTrack subtitleTrack) {
        return buildSubtitleConfiguration(subtitleTrack);
    }

    public static final boolean supportsSubtitleFormat(ExoPlayerAdapter exoPlayerAdapter, Format format) {
        return hasTextRendererSupporting(exoPlayerAdapter, format);
    }
}
