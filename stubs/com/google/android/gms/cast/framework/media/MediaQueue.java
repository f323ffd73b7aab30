// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework.media;

/** The receiver's queue of items: the stand-in's receiver plays one item at a time. */
public class MediaQueue {
    private final RemoteMediaClient client;

    MediaQueue(RemoteMediaClient client) {
        this.client = client;
    }

    /** The number of items on the receiver (its loaded item, or none). */
    public int getItemCount() {
        return client.getMediaInfo() == null ? 0 : 1;
    }
}
