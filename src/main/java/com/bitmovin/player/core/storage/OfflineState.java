package com.bitmovin.player.core.storage;

/** Whether the downloads of a content folder may run, or were paused by the app. */
public enum OfflineState {
    Resumable,
    Suspended
}
