// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A cache of whole resources in one folder, a file per key; a folder is used by one cache at a time.
package com.bitmovin.media3.datasource.cache;

import java.io.File;
import java.util.HashSet;

public final class SimpleCache implements Cache {
    private static final HashSet<String> lockedCacheDirs = new HashSet<>();

    private final File cacheDir;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        synchronized (SimpleCache.class) {
            if (!lockedCacheDirs.add(cacheDir.getAbsolutePath())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized boolean isCacheFolderLocked(File cacheFolder) {
        return lockedCacheDirs.contains(cacheFolder.getAbsolutePath());
    }

    @Override
    public File getResourceFile(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(cacheDir, name + ".v3.exo");
    }

    @Override
    public void removeResource(String key) {
        getResourceFile(key).delete();
    }

    @Override
    public synchronized void release() {
        synchronized (SimpleCache.class) {
            lockedCacheDirs.remove(cacheDir.getAbsolutePath());
        }
    }
}
