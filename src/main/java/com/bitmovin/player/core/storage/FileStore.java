/*
 * Shared base for single-file stores; subclasses must set file and store before clear() runs.
 */
package com.bitmovin.player.core.storage;

import java.io.File;

import com.bitmovin.media3.common.util.AtomicFile;

public abstract class FileStore {
    File file;
    AtomicFile store;

    public void clear() {
         store.delete();
    }
}
