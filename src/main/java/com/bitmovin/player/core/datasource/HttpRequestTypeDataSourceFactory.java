/*
 * Data source factory contract that adds creating a source for a specific HTTP request type.
 */
package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.player.api.network.HttpRequestType;

public interface HttpRequestTypeDataSourceFactory extends DataSource.Factory {

    public DataSource createForRequestType(HttpRequestType httpRequestType);
    @Override
    public DataSource createDataSource();

}
