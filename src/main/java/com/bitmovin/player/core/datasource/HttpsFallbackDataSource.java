/*
 * Opens network-path references, which are URIs that begin with "//" and have no scheme, by trying
 * https first. If that open throws an IOException, it reports a general source warning and retries
 * over http. Every other URI goes straight to the redirect-tracking parent. Both attempts go
 * through the parent's open, so redirect caching applies to the concrete https: or http: URI.
 */
package com.bitmovin.player.core.datasource;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.core.messages.WarningCallback;

import java.io.IOException;

class HttpsFallbackDataSource extends RedirectTrackingDataSource {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(HttpsFallbackDataSource.class);

    private final WarningCallback warningReporter;

    public HttpsFallbackDataSource(
            String userAgent,
            int connectTimeoutMillis,
            int readTimeoutMillis,
            boolean allowCrossProtocolRedirects,
            HttpDataSource.RequestProperties defaultRequestProperties,
            WarningCallback warningReporter) {
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);

        this.warningReporter = warningReporter;
    }

    @Override
    public long open(DataSpec dataSpec) {
        // If the URL starts with "//", we try to open the resource with https first,
        // and then fallback to http
        if (dataSpec.uri.toString().startsWith("//")) {
            DataSpec httpsDataSpec = dataSpec.buildUpon()
                    .setUri(Uri.parse("https:" + dataSpec.uri))
                    .build();
            try {
                // super.open declares no checked exceptions; this unreachable throw lets the IOException handler compile
                if (false) {
                    throw (IOException) null;
                }
                return super.open(httpsDataSpec);
            } catch (IOException e) {
                LOGGER.debug("open: can not open source over https, falling back to http.");
                String warningMessage = "Network-path reference URI could not be reached over https, falling back to http.";
                // The fallback is reported through the warning callback as well as the debug log.
                warningReporter.onWarning(SourceWarningCode.General, warningMessage);
                // A failure of the http attempt is not caught here and propagates to the caller.
                return super.open(dataSpec.buildUpon()
                        .setUri(Uri.parse("http:" + dataSpec.uri))
                        .build());
            }
        }

        // Any URI with an explicit scheme, including plain http or https, is opened unchanged.
        return super.open(dataSpec);
    }
}
