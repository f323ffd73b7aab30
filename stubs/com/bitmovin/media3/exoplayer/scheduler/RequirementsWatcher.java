// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Watches the requirements: reads them when started and again on each connectivity change broadcast,
// telling the listener, on the thread that started it, when the requirements not met change.
package com.bitmovin.media3.exoplayer.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class RequirementsWatcher {
    public interface Listener {
        void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements);
    }

    protected final Context context;
    protected final Listener listener;
    protected final Requirements requirements;
    private BroadcastReceiver receiver;
    private int notMetRequirements;

    public RequirementsWatcher(Context context, Listener listener, Requirements requirements) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.requirements = requirements;
    }

    /** Starts watching; returns the requirements not met now. */
    public int start() {
        notMetRequirements = requirements.getNotMetRequirements(context);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int notMet = requirements.getNotMetRequirements(RequirementsWatcher.this.context);
                    if (notMet != notMetRequirements) {
                        notMetRequirements = notMet;
                        listener.onRequirementsStateChanged(RequirementsWatcher.this, notMet);
                    }
                }
            };
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, new Handler(looper));
        }
        return notMetRequirements;
    }

    public void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already dropped with its context (a test's application under Robolectric)
            }
            receiver = null;
        }
    }

    public Requirements getRequirements() {
        return requirements;
    }
}
