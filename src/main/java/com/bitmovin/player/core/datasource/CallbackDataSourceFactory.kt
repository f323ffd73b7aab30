/*
 * Builds HTTP data sources that route each request through a MetricsDataSource holding the request
 * type and an optional close listener. The base factory supplies the inner source. When that
 * factory is also header aware, it receives the request type too, so every factory in a stacked
 * chain builds for the same type. createDataSource uses the type given at construction.
 */
package com.bitmovin.player.core.datasource

import com.bitmovin.media3.datasource.HttpDataSource
import com.bitmovin.player.api.network.HttpRequestType

internal class CallbackDataSourceFactory(
    private val dataSourceType: HttpRequestType,
    private val baseDataSourceFactory: HttpDataSource.Factory,
    private val callbackFactory: MetricsDataSource.CloseListener?,
) : HttpDataSource.Factory, HeaderAwareDataSourceFactory {
    override fun createForRequestType(httpRequestType: HttpRequestType): HttpDataSource {
        val baseDataSource = baseDataSourceFactory.let { dataSourceFactory ->
            if (dataSourceFactory is HeaderAwareDataSourceFactory) {
                dataSourceFactory.createForRequestType(httpRequestType)
            } else {
                dataSourceFactory.createDataSource()
            }
        }

        return MetricsDataSource(
            httpRequestType,
            baseDataSource,
            callbackFactory,
        )
    }

    override fun createDataSource(): HttpDataSource = createForRequestType(dataSourceType)

    /**
     * Delegates to the base factory and returns its result, so a chained call continues on the
     * base factory rather than on this wrapper.
     */
    override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory =
        baseDataSourceFactory.setDefaultRequestProperties(defaultRequestProperties)
}
