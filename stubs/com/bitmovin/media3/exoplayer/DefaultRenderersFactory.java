// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The default renderers: video, audio, text and metadata, in that order. The stand-in's renderers
// render nothing; the decoder selector is kept for the renderers that would use it.
package com.bitmovin.media3.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.bitmovin.media3.exoplayer.mediacodec.MediaCodecSelector;

public class DefaultRenderersFactory implements RenderersFactory {
    private static final int[] TRACK_TYPES = {2, 1, 3, 5};

    private MediaCodecSelector mediaCodecSelector = MediaCodecSelector.DEFAULT;

    public DefaultRenderersFactory(Context context) {}

    public DefaultRenderersFactory setMediaCodecSelector(MediaCodecSelector mediaCodecSelector) {
        this.mediaCodecSelector = mediaCodecSelector;
        return this;
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler) {
        Renderer[] renderers = new Renderer[TRACK_TYPES.length];
        for (int i = 0; i < TRACK_TYPES.length; i++) {
            renderers[i] = new TypedRenderer(TRACK_TYPES[i]);
        }
        return renderers;
    }

    private static final class TypedRenderer implements Renderer, RendererCapabilities {
        private final int trackType;

        TypedRenderer(int trackType) {
            this.trackType = trackType;
        }

        @Override
        public int getTrackType() {
            return trackType;
        }

        @Override
        public RendererCapabilities getCapabilities() {
            return this;
        }

        /** A renderer handles the formats whose mime type names its track type. */
        @Override
        public int supportsFormat(com.bitmovin.media3.common.Format format) {
            String mime = format.sampleMimeType != null ? format.sampleMimeType : format.containerMimeType;
            int type = mime == null ? -1
                : mime.startsWith("video/") ? 2
                : mime.startsWith("audio/") ? 1
                : mime.startsWith("text/") || mime.equals("application/x-subrip") || mime.equals("application/ttml+xml") ? 3
                : -1;
            return type == trackType ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
        }
    }
}
