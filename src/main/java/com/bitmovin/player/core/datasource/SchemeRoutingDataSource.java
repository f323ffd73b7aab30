/*
 * Chooses a data source on each open according to the URI. Local files, Android assets and content
 * URIs get a newly created local source, while network-path references and all other schemes go to
 * the injected default source. Listeners added later are attached to the default source and to any
 * open local source. All collected listeners, including the constructor's, are attached to each
 * new local source when it is chosen. open requires the previous request to be closed, and close
 * releases the current source so the next open can route again.
 */
package com.bitmovin.player.core.datasource;

import android.content.Context;
import android.net.Uri;

import com.bitmovin.media3.datasource.AssetDataSource;
import com.bitmovin.media3.datasource.ContentDataSource;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.FileDataSource;
import com.bitmovin.media3.datasource.TransferListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bitmovin.media3.common.util.Assertions;
import com.bitmovin.media3.common.util.Util;

/**
 * SchemeRoutingDataSource uses the default HTTP data source
 * but adds the ability to load local files, asset files and content URIs.
 */

class SchemeRoutingDataSource implements DataSource {

    private Context context;
    /**
     * Includes the constructor's listener, which, unlike later ones, is never passed to the
     * default source here.
     */
    private List<TransferListener> transferListeners;
    private final DataSource defaultSource;
    /**
     * Null between a close and the next open, which open asserts.
     */
    private DataSource currentSource;

    public SchemeRoutingDataSource(Context context, TransferListener transferListener, DataSource defaultDataSource) {
        this.defaultSource = Assertions.checkNotNull(defaultDataSource);
        this.context = context;

        transferListeners = new ArrayList<>();
        if (transferListener != null)
            transferListeners.add(transferListener);
    }

    /**
     * Skipped for the default source, which receives listeners only through addTransferListener; a
     * freshly created local source needs all of them.
     */
    private void propagateTransferListeners() {
        if (currentSource == defaultSource)
            return;

        for (TransferListener transferListener : transferListeners)
            currentSource.addTransferListener(transferListener);
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        transferListeners.add(transferListener);
        defaultSource.addTransferListener(transferListener);
        // Also attaches to an open local source, so transfers of the current request are reported.
        if (currentSource != defaultSource && currentSource != null)
            currentSource.addTransferListener(transferListener);
    }

    @Override
    public void close() {
        if(currentSource != null) {
            try {
                currentSource.close();
            } finally {
                // Cleared in finally, so a failing close still lets the next open pass its state
                // check.
                currentSource = null;
            }
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // With nothing open, falls back to the interface's default response headers.
        return currentSource == null ? DataSource.super.getResponseHeaders() : currentSource.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return currentSource == null ? null : currentSource.getUri();
    }

    @Override
    public long open(DataSpec dataSpec) {
        Assertions.checkState(currentSource == null);
        String scheme = dataSpec.uri.getScheme();

        // Checked first because such a URI has no scheme, and isLocalFileUri treats a missing
        // scheme as a local file.
        if (dataSpec.uri.toString().startsWith("//")) {
            currentSource = defaultSource;
        } else if (Util.isLocalFileUri(dataSpec.uri)) {
            currentSource = dataSpec.uri.getPath().startsWith("/android_asset/")
                    ? new AssetDataSource(context)
                    : new FileDataSource();
        } else if ("asset".equals(scheme)) {
            currentSource = new AssetDataSource(context);
        } else if ("content".equals(scheme)) {
            currentSource = new ContentDataSource(context);
        } else {
            currentSource = defaultSource;
        }
        propagateTransferListeners();

        // If this open throws, currentSource stays set, so close must still be called before the
        // next open.
        return currentSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        // Only valid after a successful open; reads go to whichever source open chose.
        return currentSource.read(buffer, offset, length);
    }
}
