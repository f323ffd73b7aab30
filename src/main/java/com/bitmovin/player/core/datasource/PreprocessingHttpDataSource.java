/*
 * Lets an application callback rewrite outgoing HTTP requests and post-process responses, while an
 * upstream HTTP source does the actual transfer. open builds an HttpRequest from the DataSpec and
 * the locally mirrored headers, or a DrmRequest when PSSH init data was set. It waits for the
 * request callback's future and applies the returned URL, method, body and headers. After the
 * upstream opens, a configured response callback routes reads through a
 * PreprocessHttpResponseLoader, except for progressive media. Header changes are kept both in a
 * local copy and on the upstream source, so the snapshot given to the callback matches the headers
 * that are sent.
 */
package com.bitmovin.player.core.datasource;

import android.net.Uri;

import com.bitmovin.media3.common.util.Assertions;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.api.drm.DrmData;
import com.bitmovin.player.api.drm.DrmRequest;
import com.bitmovin.player.api.network.HttpRequest;
import com.bitmovin.player.api.network.HttpRequestType;
import com.bitmovin.player.api.network.NetworkConfig;
import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.messages.WarningCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PreprocessingHttpDataSource implements HttpDataSource {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(PreprocessingHttpDataSource.class);

    private final HttpRequestType requestType;
    private final HttpDataSource upstream;
    private final NetworkConfig networkConfig;
    private final WarningCallback warningReporter;
    /**
     * Local mirror of the headers set through this source, used to build the request handed to the
     * callback. It is guarded by synchronizing on the object itself.
     */
    private final HttpDataSource.RequestProperties requestProperties;
    /**
     * When non-null, requests reach the callback as a DrmRequest, with these bytes wrapped as a
     * PSSH box.
     */
    private byte[] drmInitData;

    /**
     * Holds the request handed to, and then returned by, the request callback. If set, it is
     * reused as the request given to the response callback.
     */
    private HttpRequest preprocessedRequest;
    /**
     * Set only while the response callback handles the current request; read and close then go
     * through it rather than directly to the upstream.
     */
    private PreprocessHttpResponseLoader responseInterceptor;

    public PreprocessingHttpDataSource(HttpRequestType requestType, HttpDataSource upstream, NetworkConfig networkConfig, WarningCallback warningReporter) {
        this.requestType = requestType;
        this.upstream = upstream;
        this.networkConfig = networkConfig;
        this.warningReporter = warningReporter;
        this.requestProperties = new HttpDataSource.RequestProperties();
    }

    /**
     * Rewrites the DataSpec from the callback's request: the URL is parsed into a Uri, the method
     * is converted to DataSpec's integer constant, and the body is replaced. Headers are replaced
     * through this source's own clear and set methods, so the local mirror and the upstream stay
     * in step.
     */
    private DataSpec applyPreprocessedRequest(DataSpec dataSpec, HttpRequest preprocessedRequest) {
        Uri uri = Uri.parse(preprocessedRequest.getUrl());
        int method = HttpMethodConverter.toDataSpecMethod(preprocessedRequest.getMethod());
        DataSpec preprocessedDataSpec = dataSpec.buildUpon()
                .setUri(uri)
                .setHttpMethod(method)
                .setHttpBody(preprocessedRequest.getBody())
                .build();

        // Clearing first means headers the callback dropped are not sent; without this, they would
        // survive from the original request.
        clearAllRequestProperties(); // clear existing before setting new ones
        // A null header map leaves the request with no headers at all, because everything was
        // cleared above.
        if (preprocessedRequest.getHeaders() != null) {
            for (Map.Entry<String, String> header : preprocessedRequest.getHeaders().entrySet()) {
                setRequestProperty(header.getKey(), header.getValue());
            }
        }

        return preprocessedDataSpec;
    }

    /**
     * Builds the callback's view of the request from the DataSpec's URI, body and method, plus a
     * snapshot of the headers set through this source. Headers carried only in the DataSpec's own
     * header map are not included.
     */
    private HttpRequest createHttpRequest(DataSpec dataSpec) {
        HttpRequest request;

        String requestUrl = dataSpec.uri.toString();
        Map<String, String> requestHeaders = this.requestProperties.getSnapshot();
        byte[] requestBody = dataSpec.httpBody;
        String requestMethod = HttpMethodConverter.toMethodString(dataSpec.httpMethod);

        if (this.drmInitData != null) {
            request = new DrmRequest(
                    new DrmData(this.drmInitData, DrmData.Type.PsshBox),
                    requestUrl,
                    requestHeaders,
                    requestBody,
                    requestMethod
            );
        } else {
            request = new HttpRequest(
                    requestUrl,
                    requestHeaders,
                    requestBody,
                    requestMethod
            );
        }

        return request;
    }

    /**
     * Takes effect only on later opens, and the value stays in use until it is replaced.
     */
    public void setDrmInitData(byte[] drmInitData) {
        this.drmInitData = drmInitData;
    }

    // HttpDataSource implementation

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public void clearAllRequestProperties() {
        // The local mirror is cleared under its own lock, then the upstream is cleared too, so
        // both agree.
        synchronized (requestProperties) {
            requestProperties.clear();
        }

        upstream.clearAllRequestProperties();
    }

    @Override
    public void clearRequestProperty(String name) {
        com.bitmovin.media3.common.util.Assertions.checkNotNull(name);
        synchronized (requestProperties) {
            requestProperties.remove(name);
        }

        upstream.clearRequestProperty(name);
    }

    @Override
    public void close() {
        // The response loader is closed first, then the upstream connection it reads from.
        if (this.responseInterceptor != null) {
            this.responseInterceptor.close();
        }
        this.upstream.close();
    }

    @Override
    public int getResponseCode() {
        return upstream.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public long open(DataSpec dataSpec) {
        Future<HttpRequest> preprocessedRequestFuture = null;
        // Without a network config or a request callback, the DataSpec is opened unchanged.
        if (this.networkConfig != null && this.networkConfig.getPreprocessHttpRequestCallback() != null) {
            this.preprocessedRequest = createHttpRequest(dataSpec);
            preprocessedRequestFuture = this.networkConfig.getPreprocessHttpRequestCallback().preprocessHttpRequest(requestType, preprocessedRequest);
        }

        if (preprocessedRequestFuture != null) {
            try {
                // Blocks the loading thread until the callback's future completes; no timeout is
                // applied.
                preprocessedRequest = preprocessedRequestFuture.get();
                dataSpec = applyPreprocessedRequest(dataSpec, preprocessedRequest);
            } catch (InterruptedException | ExecutionException e) {
                // Restores the interrupt flag so callers further up still see the interruption. On
                // either failure the original DataSpec is opened unchanged.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                String warningMessage = "Could not retrieve preprocessed HTTP request from PreprocessHttpRequestCallback: " + getUri();
                warningReporter.onWarning(SourceWarningCode.General, warningMessage);
                LOGGER.warn(warningMessage);
            }
        }

        // The upstream already carries the callback's headers through setRequestProperty, while
        // the URI, method and body come from the rewritten DataSpec.
        long contentLength = upstream.open(dataSpec);

        // Preprocess response contents if callback is registered,
        // except for MediaProgressive requests
        if (requestType != HttpRequestType.MediaProgressive && this.networkConfig != null && this.networkConfig.getPreprocessHttpResponseCallback() != null) {
            // Reuses the callback's request if there is one; otherwise builds a request from the
            // final DataSpec.
            HttpRequest httpRequest = preprocessedRequest == null ? createHttpRequest(dataSpec) : preprocessedRequest;
            // The loader takes over reading the body from the upstream, given its content length.
            // A new scope is created for each request.
            this.responseInterceptor = new PreprocessHttpResponseLoader(httpRequest, this.networkConfig.getPreprocessHttpResponseCallback(), requestType, upstream, ScopeProvider.create(), contentLength);

            // The length reported to the caller is the loader's available() value, not the
            // upstream's content length.
            return responseInterceptor.available();
        } else {
            // Cleared so that read and close for this request do not use a loader left from an
            // earlier request.
            this.responseInterceptor = null;
            return contentLength;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (this.responseInterceptor != null) {
            return this.responseInterceptor.read(buffer, offset, length);
        }
        return upstream.read(buffer, offset, length);
    }

    @Override
    public void setRequestProperty(String name, String value) {
        // A null name or value fails here, before either header store changes.
        com.bitmovin.media3.common.util.Assertions.checkNotNull(name);
        com.bitmovin.media3.common.util.Assertions.checkNotNull(value);
        synchronized (requestProperties) {
            requestProperties.set(name, value);
        }
        upstream.setRequestProperty(name, value);
    }
}
