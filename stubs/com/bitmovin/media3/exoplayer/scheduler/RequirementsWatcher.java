// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Watches the requirements; the stand-in reads them when started and registers for no system change.
package com.bitmovin.media3.exoplayer.scheduler;

import android.content.Context;

public class RequirementsWatcher {
    public interface Listener {
        void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements);
    }

    protected final Context context;
    protected final Listener listener;
    protected final Requirements requirements;

    public RequirementsWatcher(Context context, Listener listener, Requirements requirements) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.requirements = requirements;
    }

    /** Starts watching; returns the requirements not met now. */
    public int start() {
        return requirements.getNotMetRequirements(context);
    }

    public void stop() {}

    public Requirements getRequirements() {
        return requirements;
    }
}
