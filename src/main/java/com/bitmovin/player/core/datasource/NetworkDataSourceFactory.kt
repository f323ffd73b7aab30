package com.bitmovin.player.core.datasource

import com.bitmovin.media3.datasource.HttpDataSource
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.core.messages.WarningCallback

internal class NetworkDataSourceFactory(
    private val dataSourceType: HttpRequestType,
    private val baseDataSourceFactory: HttpDataSource.Factory,
    private val networkConfig: NetworkConfig?,
    private val warningCallback: WarningCallback,
) : HttpDataSource.Factory, HeaderAwareDataSourceFactory {
    override fun createForRequestType(httpRequestType: HttpRequestType): HttpDataSource {
        // A header-aware base receives the request type; any other base falls back to plain
        // createDataSource and never sees it.
        val baseDataSource = baseDataSourceFactory.let { dataSourceFactory ->
            if (dataSourceFactory is HeaderAwareDataSourceFactory) {
                dataSourceFactory.createForRequestType(httpRequestType)
            } else {
                dataSourceFactory.createDataSource()
            }
        }

        return PreprocessingHttpDataSource(httpRequestType, baseDataSource, networkConfig, warningCallback)
    }

    /**
     * Uses the request type fixed at construction.
     */
    override fun createDataSource(): HttpDataSource = createForRequestType(dataSourceType)

    /**
     * Returns whatever the base factory returns, not this wrapper, so calls chained on the result
     * bypass preprocessing.
     */
    override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory =
        baseDataSourceFactory.setDefaultRequestProperties(defaultRequestProperties)
}
