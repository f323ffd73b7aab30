/*
 * Produces data sources for a given request type by wrapping a base source in a
 * SchemeRoutingDataSource built with the application context and the transfer listener. The base
 * factory is either passed in directly or built by the secondary constructor from a user agent,
 * the same transfer listener and a warning callback.
 */
package com.bitmovin.player.core.datasource

import android.content.Context
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.TransferListener
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.messages.WarningCallback

internal class ContextDataSourceFactory(
    context: Context,
    private val transferListener: TransferListener?,
    private val baseDataSourceFactory: DataSource.Factory,
) : HttpRequestTypeDataSourceFactory {

    constructor(
        context: Context,
        userAgent: String?,
        transferListener: TransferListener?,
        warningCallback: WarningCallback,
    ) : this(
        context = context,
        transferListener = transferListener,
        baseDataSourceFactory = ConfigurableHttpDataSourceFactory(userAgent, transferListener, warningCallback),
    )

    /**
     * Only the application context is stored as a property; the context passed to the constructor
     * is not kept.
     */
    private val applicationContext = context.applicationContext

    override fun createForRequestType(httpRequestType: HttpRequestType): DataSource {
        val baseDataSource = baseDataSourceFactory.let { dataSourceFactory ->
            if (dataSourceFactory is HeaderAwareDataSourceFactory) {
                dataSourceFactory.createForRequestType(httpRequestType)
            } else {
                dataSourceFactory.createDataSource()
            }
        }
        return SchemeRoutingDataSource(applicationContext, transferListener, baseDataSource)
    }

    /**
     * Unlike createForRequestType, this calls the base factory's plain createDataSource even when
     * that factory is header aware.
     */
    override fun createDataSource(): SchemeRoutingDataSource {
        return SchemeRoutingDataSource(applicationContext, transferListener, baseDataSourceFactory.createDataSource())
    }
}
