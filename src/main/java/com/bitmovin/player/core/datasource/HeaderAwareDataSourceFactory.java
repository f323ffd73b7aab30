/*
 * Contract for HTTP data source factories that can also build a source for a given HTTP request
 * type. It narrows the return types of the inherited factory methods to HTTP types.
 */
package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.player.api.network.HttpRequestType;

import java.util.Map;

public interface HeaderAwareDataSourceFactory extends HttpDataSource.Factory {

    public HttpDataSource createForRequestType(HttpRequestType httpRequestType);
    @Override
    public HttpDataSource createDataSource();
    @Override
    public HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);

}
