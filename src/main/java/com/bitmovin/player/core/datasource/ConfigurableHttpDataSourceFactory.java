/*
 * Builds HTTP data sources for media3 as HttpsFallbackDataSource instances with a fixed user
 * agent, timeouts and redirect settings. The base factory passes its shared default request
 * properties into each new source. Each source also gets the optional transfer listener, and has
 * the manual redirect loop of RedirectTrackingDataSource switched on or off by the
 * keepPostFor302Redirects flag.
 */
package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.datasource.DefaultHttpDataSource;
import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.player.core.messages.WarningCallback;

public class ConfigurableHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final String userAgent;
    private final TransferListener transferListener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final boolean keepPostFor302Redirects;
    private final WarningCallback warningReporter;

    public ConfigurableHttpDataSourceFactory(
            String userAgent,
            TransferListener listener,
            int connectTimeoutMillis,
            int readTimeoutMillis,
            boolean allowCrossProtocolRedirects,
            boolean keepPostFor302Redirects,
            WarningCallback warningReporter) {
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.keepPostFor302Redirects = keepPostFor302Redirects;
        this.warningReporter = warningReporter;
    }

    /**
     * Convenience constructor that uses media3's default connect and read timeouts and turns off
     * both cross-protocol redirects and the manual redirect loop.
     */
    public ConfigurableHttpDataSourceFactory(String userAgent, TransferListener listener, WarningCallback warningReporter) {
        this(userAgent, listener, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false, false, warningReporter);
    }

    @Override
    protected HttpsFallbackDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        HttpsFallbackDataSource defaultHttpDataSource = new HttpsFallbackDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties, warningReporter);
        // A null listener is allowed; the source is then created without one.
        if (transferListener != null) {
            defaultHttpDataSource.addTransferListener(transferListener);
        }

        // Passing true makes each source follow 3xx responses itself and cache the targets,
        // instead of leaving redirects to the parent HTTP source.
        defaultHttpDataSource.setRedirectEnabled(keepPostFor302Redirects);

        return defaultHttpDataSource;
    }
}
