// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads over http(s) with HttpURLConnection. As the engine does, it opens to subclasses what media3 keeps
// private: the flag for cross-protocol redirects and both forms of makeConnection.
package com.bitmovin.media3.datasource;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one byte range over HttpURLConnection. open merges the default, per-source and per-spec
 * headers in makeConnection, rejects any code outside 200 to 299, and skips to the position when a
 * 200 answer ignores the range. It then fixes how many bytes read may return before it gives -1.
 * close drops the stream and the connection.
 */
public class DefaultHttpDataSource implements HttpDataSource {
    /** The default connect timeout, in milliseconds. */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    /** The default read timeout, in milliseconds. */
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    protected final boolean allowCrossProtocolRedirects;
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();

    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;
    private int responseCode = -1;
    private long bytesToRead;
    private long bytesRead;

    public DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    /** Makes http data sources with a user agent and shared default request properties. */
    public static final class Factory extends BaseFactory {
        private String userAgent;

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        protected HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties) {
            return new DefaultHttpDataSource(userAgent, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS, false, defaultRequestProperties);
        }
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    /** The stand-in's TransferListener has no callbacks yet, so there is nothing to tell it. */
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) {
        uri = dataSpec.uri;
        bytesRead = 0;
        try {
            connection = makeConnection(dataSpec);
            responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                String message = connection.getResponseMessage();
                closeConnection();
                throw new InvalidResponseCodeException(responseCode, message);
            }
            // Unlike media3, this stream is never wrapped in a GZIPInputStream when the response
            // is gzip-encoded. With FLAG_ALLOW_GZIP set, read may therefore return the compressed
            // body.
            inputStream = connection.getInputStream();
            // A server that ignores the range answers 200 with the whole resource: skip to the position.
            long skip = responseCode == 200 ? dataSpec.position : 0;
            if (skip > 0 && inputStream.skip(skip) != skip) {
                throw new HttpDataSourceException("Could not skip to position " + dataSpec.position);
            }
            long contentLength = connection.getContentLengthLong();
            if (dataSpec.length != -1) {
                bytesToRead = dataSpec.length;
            } else {
                bytesToRead = contentLength == -1 ? -1 : contentLength - skip;
            }
            return bytesToRead;
        } catch (IOException e) {
            closeConnection();
            throw DataSourceExceptions.unchecked(e instanceof HttpDataSourceException ? e : new HttpDataSourceException("Unable to connect to " + uri, e));
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        if (bytesToRead != -1) {
            if (bytesRead == bytesToRead) {
                return -1;
            }
            length = (int) Math.min(length, bytesToRead - bytesRead);
        }
        try {
            int read = inputStream.read(buffer, offset, length);
            if (read > 0) {
                bytesRead += read;
            }
            return read;
        } catch (IOException e) {
            throw DataSourceExceptions.unchecked(new HttpDataSourceException("Read failed from " + uri, e));
        }
    }

    @Override
    public Uri getUri() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public int getResponseCode() {
        return connection == null ? -1 : responseCode;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
    }

    @Override
    public void close() {
        closeConnection();
    }

    private void closeConnection() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // the connection is dropped below anyway
            }
            inputStream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /** Connects for the data spec, following same-protocol redirects. */
    protected HttpURLConnection makeConnection(DataSpec dataSpec) throws IOException {
        // This passes followRedirects as true and never reads allowCrossProtocolRedirects, so
        // HttpURLConnection handles redirects and does not follow one that changes protocol.
        // Media3 follows redirects itself and honours that flag.
        return makeConnection(new URL(dataSpec.uri.toString()), dataSpec.httpMethod, dataSpec.httpBody, dataSpec.position, dataSpec.length, dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP), true, dataSpec.httpRequestHeaders);
    }

    /** Connects to the url with the default request properties, then the given ones, and the byte range. */
    protected HttpURLConnection makeConnection(URL url, int httpMethod, byte[] httpBody, long position, long length, boolean allowGzip, boolean followRedirects, Map<String, String> requestProperties) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        Map<String, String> headers = new HashMap<>(defaultRequestProperties == null ? Collections.emptyMap() : defaultRequestProperties.getSnapshot());
        headers.putAll(this.requestProperties.getSnapshot());
        headers.putAll(requestProperties);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (position != 0 || length != -1) {
            connection.setRequestProperty("Range", "bytes=" + position + "-" + (length == -1 ? "" : String.valueOf(position + length - 1)));
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        connection.setRequestProperty("Accept-Encoding", allowGzip ? "gzip" : "identity");
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setRequestMethod(httpMethod == DataSpec.HTTP_METHOD_POST ? "POST" : httpMethod == DataSpec.HTTP_METHOD_HEAD ? "HEAD" : "GET");
        if (httpBody != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(httpBody.length);
            connection.getOutputStream().write(httpBody);
        }
        connection.connect();
        return connection;
    }
}
