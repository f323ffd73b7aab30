// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Creates the player's renderers.
package com.bitmovin.media3.exoplayer;

import android.os.Handler;

public interface RenderersFactory {
    /** The renderers, in the order the player numbers them; events go to eventHandler. */
    Renderer[] createRenderers(Handler eventHandler);
}
