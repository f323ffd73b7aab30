// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A data source that loads over http: its factories, default request properties and failures.
package com.bitmovin.media3.datasource;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {
    /** The status code of the last response, or a negative value where there is none. */
    int getResponseCode();

    /** Sets a header sent with each request of this source. */
    void setRequestProperty(String name, String value);

    void clearRequestProperty(String name);

    void clearAllRequestProperties();

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();

        Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);
    }

    /** A factory whose data sources share its default request properties. */
    abstract class BaseFactory implements Factory {
        private final RequestProperties defaultRequestProperties = new RequestProperties();

        @Override
        public final HttpDataSource createDataSource() {
            return createDataSourceInternal(defaultRequestProperties);
        }

        @Override
        public final Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
            return this;
        }

        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }

    /** Request headers shared by several data sources. */
    final class RequestProperties {
        private final Map<String, String> requestProperties = new HashMap<>();

        public synchronized void clearAndSet(Map<String, String> properties) {
            requestProperties.clear();
            requestProperties.putAll(properties);
        }

        public synchronized void set(String name, String value) {
            requestProperties.put(name, value);
        }

        public synchronized void remove(String name) {
            requestProperties.remove(name);
        }

        public synchronized void clear() {
            requestProperties.clear();
        }

        public synchronized Map<String, String> getSnapshot() {
            return Collections.unmodifiableMap(new HashMap<>(requestProperties));
        }
    }

    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }

        public HttpDataSourceException(String message) {
            super(message);
        }
    }

    /** A response whose status code is not 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String responseMessage) {
            super("Response code: " + responseCode + " " + responseMessage);
            this.responseCode = responseCode;
        }
    }
}
