/*
 * Decodes TTML exactly as TtmlDecoder does, except that the decision on the positioning workaround
 * is delegated to a function supplied at construction. decode only forwards to the superclass.
 */
package com.bitmovin.player.core.subtitle;

import com.bitmovin.media3.extractor.text.Subtitle;
import com.bitmovin.media3.extractor.text.ttml.TtmlDecoder;

import kotlin.jvm.functions.Function0;

public class WorkaroundTtmlDecoder extends TtmlDecoder {

    private final Function0<Boolean> positioningWorkaroundEnabled;

    public WorkaroundTtmlDecoder(Function0<Boolean> positioningWorkaroundEnabled) {
        this.positioningWorkaroundEnabled = positioningWorkaroundEnabled;
    }

    @Override
    public Subtitle decode(byte[] data, int size, boolean reset) {
        return super.decode(data, size, reset);
    }

    @Override
    protected boolean shouldApplyPositioningWorkaround() {
        // The function is invoked on every check, so its answer can change after the decoder is
        // built.
        return positioningWorkaroundEnabled.invoke();
    }
}
