/*
 * Extends media3's default HTTP source with an optional manual redirect loop that remembers where
 * each URL ended up. When enabled, makeConnection opens connections without automatic redirect
 * following, follows up to 21 connection attempts itself, and records each hop in a cache. open
 * then rewrites a DataSpec whose URI is a known redirect source to its last recorded target, which
 * skips the hops next time. When disabled, both open and connection setup behave as in the parent.
 */
package com.bitmovin.player.core.datasource;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.DefaultHttpDataSource;
import com.bitmovin.media3.datasource.HttpDataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.bitmovin.media3.common.util.Util;

public class RedirectTrackingDataSource extends DefaultHttpDataSource {
    private boolean redirectEnabled = false;
    /**
     * Status code of the most recent connection in the manual loop, including intermediate
     * redirect responses.
     */
    private int lastResponseCode = 0;

    /**
     * Maps an original URL to the final URL of its redirect chain. Chains are collapsed, so each
     * key points at the last known hop.
     */
    private Map<Uri, Uri> redirectCache = new HashMap<>();

    public RedirectTrackingDataSource(String userAgent,
                                      int connectTimeoutMillis,
                                      int readTimeoutMillis,
                                      boolean allowCrossProtocolRedirects,
                                      HttpDataSource.RequestProperties defaultRequestProperties) {
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);
    }

    /**
     * Resolves Location relative to the current URL, so a relative location such as "/b" keeps the
     * current scheme and host. Only http and https targets are accepted, and a switch between them
     * only when cross-protocol redirects are allowed.
     */
    private static URL resolveRedirect(URL url, String location, boolean allowCrossProtocolRedirects) throws MalformedURLException, ProtocolException {
        if (location == null)
            throw new ProtocolException("Null location redirect");

        URL redirectUrl = new URL(url, location);
        String protocol = redirectUrl.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol))
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);

        if (!allowCrossProtocolRedirects && !protocol.equals(url.getProtocol()))
            throw new ProtocolException("Disallowed cross-protocol redirect (" + url.getProtocol() + " to " + protocol + ")");

        return redirectUrl;
    }

    /**
     * Keeps chains collapsed. If a cached entry already ends at initialUri, that entry is
     * repointed to finalUri and no new key is added. For example, with A→B cached, recording B→C
     * gives A→C and nothing for B. An existing key is never replaced by the put below.
     */
    private void recordRedirect(Uri initialUri, Uri finalUri) {
        for (Map.Entry<Uri, Uri> entry : redirectCache.entrySet())
            if (Util.areEqual(entry.getValue(), initialUri)) {
                entry.setValue(finalUri);
                return;
            }
        if (!redirectCache.containsKey(initialUri))
            redirectCache.put(initialUri, finalUri);
    }

    /**
     * A single direct lookup is enough, because collapsed chains reach the final known target in
     * one step.
     */
    private DataSpec resolveRedirectedDataSpec(DataSpec dataSpec) {
        Uri redirectTarget = getRedirectTarget(dataSpec.uri);
        return redirectTarget != null ? dataSpec.buildUpon().setUri(redirectTarget).build() : dataSpec;
    }

    /**
     * Returns null when the URI was never recorded as the start of a redirect.
     */
    public Uri getRedirectTarget(Uri initialUri) {
        return redirectCache.get(initialUri);
    }

    /**
     * Protected wrappers around the parent's connection methods; the manual loop calls these
     * instead of calling the parent directly.
     */
    protected HttpURLConnection makeDirectConnection(DataSpec dataSpec) throws IOException {
        return super.makeConnection(dataSpec);
    }

    protected HttpURLConnection makeConnectionTo(URL url,
                                                 int httpMethod,
                                                 byte[] httpBody,
                                                 long position,
                                                 long length,
                                                 boolean allowGzip,
                                                 boolean followRedirects,
                                                 Map<String, String> requestProperties) throws IOException {
        return super.makeConnection(url, httpMethod, httpBody, position, length, allowGzip, followRedirects, requestProperties);
    }

    public void setRedirectEnabled(boolean redirectEnabled) {
        this.redirectEnabled = redirectEnabled;
    }

    @Override
    public int getResponseCode() {
        return super.getResponseCode();
    }

    @Override
    protected HttpURLConnection makeConnection(DataSpec dataSpec) throws IOException {
        // When disabled, the parent builds the connection and handles redirects in its own way.
        if (!redirectEnabled)
            return makeDirectConnection(dataSpec);

        String originalUrl = dataSpec.uri.toString();
        URL url = new URL(originalUrl);

        byte[] requestBody = dataSpec.httpBody;
        int httpMethod = dataSpec.httpMethod;
        long position = dataSpec.position;
        long length = dataSpec.length;
        // These request fields are read once; only the URL, method and body change between hops.
        boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);

        int redirectCount = 0;
        // Post-increment lets counts 0 through 20 pass, which allows up to 21 connection attempts.
        while (redirectCount++ <= 20) {
            // The same DataSpec headers are sent on every hop.
            Map<String, String> requestProperties = dataSpec.httpRequestHeaders;
            // followRedirects is false, so each 3xx response comes back here instead of being
            // followed by HttpURLConnection.
            HttpURLConnection connection = makeConnectionTo(url, httpMethod, requestBody, position, length, allowGzip, false, requestProperties);
            lastResponseCode = connection.getResponseCode();

            // 307 and 308 are followed only when there is no body, because the body is not resent.
            // With a body, the connection is returned to the caller as is.
            if (lastResponseCode == HttpURLConnection.HTTP_MULT_CHOICE ||
                    lastResponseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    lastResponseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    lastResponseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    (requestBody == null &&
                            (lastResponseCode == 307 || lastResponseCode == 308))) {
                // Follow the redirect manually; the request body is not sent again
                requestBody = null;
                // A POST answered with 300-303 is followed as a GET, as HTTP clients do.
                if (httpMethod == DataSpec.HTTP_METHOD_POST && lastResponseCode <= HttpURLConnection.HTTP_SEE_OTHER)
                    httpMethod = DataSpec.HTTP_METHOD_GET;
                // The connection is disconnected after Location is read. A missing header makes
                // resolveRedirect throw a ProtocolException.
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                URL previousUrl = url;
                url = resolveRedirect(previousUrl, location, allowCrossProtocolRedirects);
                // Every hop is recorded, so a chain A→B→C leaves the cache mapping A to C.
                recordRedirect(Uri.parse(previousUrl.toString()), Uri.parse(url.toString()));
            } else {
                return connection;
            }
        }

        // Reached only after the attempts run out. NoRouteToHostException is an IOException
        // subtype, so callers see it like any other connection failure.
        throw new NoRouteToHostException("Too many redirects: " + redirectCount);
    }

    @Override
    public long open(DataSpec dataSpec) {
        // Cached targets are used only while manual redirects are on; switching them off does not
        // clear the cache.
        return super.open(redirectEnabled ? resolveRedirectedDataSpec(dataSpec) : dataSpec);
    }
}
